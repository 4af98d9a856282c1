/*
 * Draws a song's family tree on a translucent SurfaceView. SetSongInfo records the shown song and
 * the viewer, then asks the server for the tree. The reply replaces the tree list and redraws it.
 * Redraw draws only while surfaceReady is true; the surface callbacks set that flag, and
 * surfaceCreated and surfaceChanged also draw again. DrawTree sorts the songs into rows by how
 * many ancestors they have, gives each song a position, and draws every connecting line before any
 * dot.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws the family tree of a song: one dot per song of the tree (GetSongTree), each overdub one
 * row below its parent. The user's own songs are green, the others grey; the shown song is drawn
 * larger and, with ShowCurrentSongBackground(true), on a highlight disc.
 */
public class TreeView extends SurfaceView implements SurfaceHolder.Callback {
    private List<SongInfo> tree = new ArrayList<>();
    private SongInfo current = null;
    private UserInfo user = null;
    private boolean showCurrentBackground = false;
    private boolean surfaceReady = false;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final SongtreeApi.RequestListener treeListener = new SongtreeApi.RequestListener() {
        @Override
        void OnSongTreeReceived(List<SongInfo> songs) {
            // A null reply gives an empty tree, and DrawTree then returns without drawing
            // anything.
            tree = songs != null ? songs : new ArrayList<SongInfo>();
            Redraw();
        }
    };

    public TreeView(Context context) { super(context); Init(); }
    public TreeView(Context context, AttributeSet attrs) { super(context, attrs); Init(); }

    private void Init() {
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().addCallback(this);
    }

    public void SetSongInfo(SongInfo info, UserInfo myUser) {
        current = info;
        user = myUser;
        treeListener.CancelAllRequests();
        // info must not be null, since its id is read here.
        SongtreeApi.GetSongTree(info.id, treeListener);
    }

    public void ShowCurrentSongBackground(boolean show) {
        showCurrentBackground = show;
        Redraw();
    }

    private void Redraw() {
        // Nothing is drawn between surfaceDestroyed and the next surfaceCreated. lockCanvas can
        // also return null, and then the frame is skipped.
        if(!surfaceReady) return;
        Canvas canvas = getHolder().lockCanvas();
        if(canvas == null) return;
        // Clears the previous frame to full transparency, because the holder's format is
        // TRANSLUCENT.
        canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
        DrawTree(canvas, canvas.getWidth(), canvas.getHeight());
        getHolder().unlockCanvasAndPost(canvas);
    }

    /**
     * Rows are the generations under the root; the songs of a row share its width evenly.
     */
    void DrawTree(Canvas canvas, int width, int height) {
        Map<Integer, SongInfo> byId = new HashMap<>();
        for(SongInfo s : tree) byId.put(s.id, s);
        List<List<SongInfo>> rows = new ArrayList<>();
        for(SongInfo s : tree) {
            int d = 0;
            // Depth is the number of ancestors found inside this tree. A song whose parent is
            // missing sits in row 0. The limit d < tree.size() ends the loop even if parent ids
            // form a cycle. For example, with A as root, B under A and C under B, C climbs to B
            // and then A, so d = 2.
            for(SongInfo p = byId.get(s.parentid); p != null && d < tree.size(); p = byId.get(p.parentid)) d++;
            while(rows.size() <= d) rows.add(new ArrayList<SongInfo>());
            rows.get(d).add(s);
        }
        if(rows.isEmpty()) return;
        // For example, height 300 with 3 rows gives rowHeight 100. Width 800 then gives radius
        // min(25, 20) = 20.
        float rowHeight = height / (float) rows.size();
        float radius = Math.min(rowHeight / 4f, width / 40f);
        Map<Integer, float[]> pos = new HashMap<>();
        for(int d = 0; d < rows.size(); d++) {
            List<SongInfo> row = rows.get(d);
            for(int i = 0; i < row.size(); i++)
                pos.put(row.get(i).id, new float[] { width * (i + 0.5f) / row.size(), rowHeight * (d + 0.5f) });
        }
        paint.setStrokeWidth(Math.max(1f, radius / 3f));
        paint.setColor(Color.LTGRAY);
        for(SongInfo s : tree) {
            // a always exists, because every song got a position. b is null when the parent is not
            // in the tree, and then no line is drawn.
            float[] a = pos.get(s.id), b = pos.get(s.parentid);
            if(b != null) canvas.drawLine(a[0], a[1], b[0], b[1], paint);
        }
        // This loop runs after all the lines, so the dots cover the line ends. The highlight disc
        // is drawn before the dot so the dot stays on top.
        for(SongInfo s : tree) {
            float[] a = pos.get(s.id);
            boolean isCurrent = current != null && s.id == current.id;
            if(isCurrent && showCurrentBackground) {
                paint.setColor(0x6014A29D);
                canvas.drawCircle(a[0], a[1], radius * 2.5f, paint);
            }
            paint.setColor(user != null && s.memberId == user.id ? 0xFF2E9E4A : 0xFF9E9E9E);
            canvas.drawCircle(a[0], a[1], isCurrent ? radius * 1.6f : radius, paint);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) { surfaceReady = true; Redraw(); }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { Redraw(); }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) { surfaceReady = false; }
}
