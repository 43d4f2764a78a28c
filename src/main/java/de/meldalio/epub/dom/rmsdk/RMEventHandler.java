/*
 * Keeps four separate listener lists and fans events out to them: each dispatch method walks one
 * list in registration order and calls the matching callback on every non-null entry. The render
 * list receives repaint, navigation and mouse events, the document list loading states, the error
 * list error strings, and the workflow list DRM workflow progress, completion, follow-up URLs,
 * errors and written documents. The nested interfaces and the mouse info holder define what those
 * callbacks receive.
 */
package de.meldalio.epub.dom.rmsdk;

import java.util.ArrayList;

public class RMEventHandler {

    /**
     * Plain ArrayLists: duplicates are allowed, so a listener added twice is called twice per
     * event, and a null entry is stored but skipped during dispatch.
     */
    private ArrayList<RMErrorEventListener> mErrorEventListeners = new ArrayList<RMErrorEventListener>();
    private ArrayList<RMRenderEventListener> mRenderEventListeners = new ArrayList<RMRenderEventListener>();
    private ArrayList<RMDocumentEventListener> mDocumentEventListeners = new ArrayList<RMDocumentEventListener>();
    private ArrayList<RMDRMWorkflowListener> mDRMWorkflowListeners = new ArrayList<RMDRMWorkflowListener>();
    
    
    /*
     * ===========================================================================
     * Listener Management
     * ===========================================================================
     */
    
    public void addDocumentEventListener(RMDocumentEventListener listener) {
        // Appends to the end of the list, which fixes the listener's place in dispatch order.
        mDocumentEventListeners.add(listener);
    }

    public void addDRMWorkflowListener(RMDRMWorkflowListener listener) {
        mDRMWorkflowListeners.add(listener);
    }

    public void addErrorEventListener(RMErrorEventListener listener) {
        mErrorEventListeners.add(listener);
    }

    public void addRenderEventListener(RMRenderEventListener listener) {
        mRenderEventListeners.add(listener);
    }
    
    /*
     * ===========================================================================
     * Listener Dispatching
     * ===========================================================================
     */
    public void dispatchDocumentWrittenWithLicense(final String url) {
        // The size is read once before the loop, so listeners added during dispatch are not called
        // in this pass.
        int len = mDRMWorkflowListeners.size();
        for (int i = 0; i < len; i++) {
            RMDRMWorkflowListener listener = mDRMWorkflowListeners.get(i);
            if (listener != null) {
                // The written-document path goes only to workflow listeners.
                listener.onWorkflowDocumentWritten(url);
            }
        }
    }

    public void dispatchErrorEvent(final String errorString) {
        int len = mErrorEventListeners.size();
        for (int i = 0; i < len; i++) {
            RMErrorEventListener listener = mErrorEventListeners.get(i);
            if (listener != null) {
                listener.onErrorOccured(errorString);
            }
        }
    }

    public void dispatchInternalNav() {
        int len = mRenderEventListeners.size();
        for (int i = 0; i < len; i++) {
            RMRenderEventListener listener = mRenderEventListeners.get(i);
            if (listener != null) {
                listener.onInternalNavigation();
            }
        }
    }

    public void dispatchLoadingState(final int loadingState) {
        int len = mDocumentEventListeners.size();
        for (int i = 0; i < len; i++) {
            RMDocumentEventListener listener = mDocumentEventListeners.get(i);
            if (listener != null) {
                listener.onLoadingStateChanged(loadingState);
            }
        }
    }

    public void dispatchMouseLocationInfo(final int pointerType, final String url, 
            final String target, final int highlightType, final int highlightIndex) {
        // One info object is built per event and the same instance goes to every render listener,
        // so a change made by one listener is seen by the ones after it.
        RMMouseLocationInfo info = new RMMouseLocationInfo();
        info.pointerType = pointerType;
        info.url = url;
        info.target = target;
        info.highlightType = highlightType;
        info.highlightIndex = highlightIndex;
        
        int len = mRenderEventListeners.size();
        for (int i = 0; i < len; i++) {
            RMRenderEventListener listener = mRenderEventListeners.get(i);
            if (listener != null) {
                listener.onMouseLocationInfo(info);
            }
        }
    }

    public void dispatchNavToUrl(final String url) {
        int len = mRenderEventListeners.size();
        for (int i = 0; i < len; i++) {
            RMRenderEventListener listener = mRenderEventListeners.get(i);
            if (listener != null) {
                listener.onNavigateToUrl(url);
            }
        }
    }

    public void dispatchRepaint() {
        int len = mRenderEventListeners.size();
        for (int i = 0; i < len; i++) {
            RMRenderEventListener listener = mRenderEventListeners.get(i);
            if (listener != null) {
                listener.onRequestRepaint();
            }
        }
    }
    
    /**
     * The workflow string is passed where the listener interface names the parameter uuid, so both
     * terms refer to the same value.
     */
    public void dispatchWorkflowDone(final String workflow, final boolean suceed) {
        int len = mDRMWorkflowListeners.size();
        for (int i = 0; i < len; i++) {
            RMDRMWorkflowListener listener = mDRMWorkflowListeners.get(i);
            if (listener != null) {
                listener.onWorkflowDone(workflow, suceed);
            }
        }
    }
    
    public void dispatchWorkflowError(final String workflow, final String error) {
        int len = mDRMWorkflowListeners.size();
        for (int i = 0; i < len; i++) {
            RMDRMWorkflowListener listener = mDRMWorkflowListeners.get(i);
            if (listener != null) {
                listener.onWorkflowError(workflow, error);
            }
        }
    }
    
    public void dispatchWorkflowFollowUpURL(final String workflow, final String url) {
        int len = mDRMWorkflowListeners.size();
        for (int i = 0; i < len; i++) {
            RMDRMWorkflowListener listener = mDRMWorkflowListeners.get(i);
            if (listener != null) {
                listener.onWorkflowFollowUpURL(workflow, url);
            }
        }
    }
    
    /**
     * The percent value is forwarded unchanged; no range is enforced here.
     */
    public void dispatchWorkflowProgress(final String workflow, final String title, final double percent) {
        int len = mDRMWorkflowListeners.size();
        for (int i = 0; i < len; i++) {
            RMDRMWorkflowListener listener = mDRMWorkflowListeners.get(i);
            if (listener != null) {
                listener.onWorkflowProgress(workflow, title, percent);
            }
        }
    }
    
    /*
     * ===========================================================================
     * Listener Management
     * ===========================================================================
     */
    
    public void removeDocumentEventListener(RMDocumentEventListener listener) {
        // ArrayList.remove(Object) drops only the first equal entry, so a listener added twice
        // stays registered once after one removal; removing an unknown listener does nothing.
        mDocumentEventListeners.remove(listener);
    }
    
    public void removeDRMWorkflowListener(RMDRMWorkflowListener listener) {
        mDRMWorkflowListeners.remove(listener);
    }
    
    public void removeErrorEventListener(RMErrorEventListener listener) {
        mErrorEventListeners.remove(listener);
    }
    
    public void removeRenderEventListener(RMRenderEventListener listener) {
        mRenderEventListeners.remove(listener);
    }

    /*
     * ===========================================================================
     * RMRenderEventListener Interface
     * ===========================================================================
     */
    
    public interface RMRenderEventListener {
        public void setNotify(boolean isGoParam);
        
        public void setOnRightSide(boolean b);
        
        public void onErrorOccured(int errorCode);

        /**
         * Internal Navigation.
         */
        public void onInternalNavigation();

        /**
         * Receives the shared RMMouseLocationInfo built in dispatchMouseLocationInfo.
         */
        public void onMouseLocationInfo(RMMouseLocationInfo info);

        /**
         * Navigation to url.
         * 
         * @param url the url to navigate to
         */
        public void onNavigateToUrl(String url);

        /**
         * Require to repaint.
         */
        public void onRequestRepaint();
    }
    
    // ============================================================
    // /RMRenderEventListener Interface
    // ============================================================

    /*
     * ===========================================================================
     * RMDocumentEventListener Interface
     * ===========================================================================
     */
    
    public interface RMDocumentEventListener {
        /**
         * Loading states passed through dispatchLoadingState; INCOMPLETE is 1 and COMPLETE is 2,
         * so the numeric order is initial, incomplete, complete, error.
         */
        public static final int LOAD_STATE_INITIAL = 0;
        public static final int LOAD_STATE_COMPLETE = 2;
        public static final int LOAD_STATE_INCOMPLETE = 1;
        public static final int LOAD_STATE_ERROR = 3;
        public void onLoadingStateChanged(final int loadingState);
    }
    
    // ============================================================
    // /RMDocumentEventListener Interface
    // ============================================================
    
    /*
     * ===========================================================================
     * RMDRMWorkflowListener Interface
     * ===========================================================================
     */
    
    public interface RMDRMWorkflowListener {
        public void onWorkflowError(final String workflow, final String error);
        public void onWorkflowDocumentWritten(final String path);
        /**
         * The done, follow-up and progress callbacks name their first parameter uuid, while the
         * dispatchers pass the workflow string in that position.
         */
        public void onWorkflowDone(final String uuid, final boolean success);
        public void onWorkflowFollowUpURL(final String uuid, final String followUpUrl);
        public void onWorkflowProgress(final String uuid, final String message, final double progress);
    }
    
    // ============================================================
    // /RMDRMWorkflowListener Interface
    // ============================================================

    /*
     * ===========================================================================
     * RMMouseLocationInfo
     * ===========================================================================
     */
    
    public static class RMMouseLocationInfo {
        /**
         * Plain mutable fields filled by dispatchMouseLocationInfo straight from its arguments,
         * with no validation.
         */
        public int pointerType;
        public String url;
        public String target;
        public int highlightType;
        public int highlightIndex;
    }
    
    // ============================================================
    // /RMMouseLocationInfo
    // ============================================================

    /*
     * ===========================================================================
     * RMErrorEventListener Interface
     * ===========================================================================
     */

    public interface RMErrorEventListener {
        /**
         * Unlike RMRenderEventListener.onErrorOccured, which takes an int code, this variant
         * receives the error text passed to dispatchErrorEvent.
         */
        public void onErrorOccured(final String errorString);
    }

    // ============================================================
    // /RMErrorEventListener Interface
    // ============================================================

}
