package com.zenranix.androse;

import android.view.View;

/**
 * Interface defining an object that can originate a drag.
 */
public interface DragSource {

    /**
     * Tell the drag controller whether it should allow the drag or not.
     * 
     */
    boolean allowDrag();

    /**
     * Hands this source the controller that its drags report to.
     */
    void setDragController(DragController dragger);

    /**
     * Called when a drop of the dragged view has completed.
     * 
     * @param target
     *            Where drop ocurred
     * @param success
     *            Indicating whether drop was successful or not
     */
    void onDropCompleted(View target, boolean success);
}
