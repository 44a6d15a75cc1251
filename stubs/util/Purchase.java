// Stand-in for the in-app billing helper's purchase record (outside code, not served by any registry).
// The store only names the type in its purchase listener.
package util;

/**
 * Empty; the library's Purchase holds order, SKU and token data.
 */
public class Purchase {
}
