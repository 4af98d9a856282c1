package com.taltabex.studio;

import android.app.Dialog;
import android.content.Context;
import android.view.Surface;

import com.taltabex.common.NativeView;

/**
 * Surface hosting a native child window: a docked panel (BottomPanelFragment.WhichWindow*), the
 * transport bar (997), a native popup shown by NativeWindowHost, or an effect's own editor.
 */
public class BottomPanelView extends NativeView
{
    /** The fragment that docks the view; asked to close it when the native window is destroyed. */
    public interface ParentFragment
    {
        void ClosePanel();
    }

    public interface OnWindowCreated
    {
        void OnNativeWindowCreated(long nativeViewPtr);
    }

    /** Makes the native window to host, when the owner (e.g. the transport) provides it. */
    public interface ChildWindowCreator
    {
        long Create();
    }

    public ChildWindowCreator creator = null;
    // the dialog the view is shown in by NativeWindowHost, dismissed when the window is destroyed
    public Dialog parentPopup = null;
    // set once the native side asked to destroy the window itself
    public boolean requestedDestroy = false;

    final int windowId;
    final ParentFragment parentFragment;
    // the dock window of a panel, or the create info of a popup
    final long dockWindow;
    OnWindowCreated onWindowCreated = null;

    public BottomPanelView(Context context, int windowId, ParentFragment parent, long dockWindowOrCreateInfo)
    {
        super(context);
        this.windowId = windowId;
        this.parentFragment = parent;
        this.dockWindow = dockWindowOrCreateInfo;
    }

    /** A view for a native editor: the listener gets the native view once it exists. */
    public BottomPanelView(Context context, OnWindowCreated listener)
    {
        this(context, -1, null, 0);
        onWindowCreated = listener;
    }

    private native long NativeCreateWindow(Surface surface, int width, int height, int pixelFormat, int windowId, long dockWindow, long childWindow);

    @Override
    protected long OnSurfaceCreated(Surface surface, int width, int height, int pixelFormat)
    {
        long child = creator != null ? creator.Create() : 0;
        return NativeCreateWindow(surface, width, height, pixelFormat, windowId, dockWindow, child);
    }

    @Override
    protected native long OnSurfaceChanged(Surface surface, int width, int height, int pixelFormat, long rootWindow);

    @Override
    protected native void OnSurfaceDestroyed(long rootWindow);

    @Override
    protected void AfterNativeViewCreated()
    {
        if (onWindowCreated != null)
            onWindowCreated.OnNativeWindowCreated(GetNativeRootWindowPtr());
    }

    @Override
    public void OnDestroyRequested()
    {
        requestedDestroy = true;
        if (parentPopup != null)
            parentPopup.dismiss();
        else if (parentFragment != null)
            parentFragment.ClosePanel();
    }
}
