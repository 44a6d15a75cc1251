package com.zenranix.androse;

/**
 * The controller that a {@link DragSource} reports its drags to.
 */
public class DragController {
}
