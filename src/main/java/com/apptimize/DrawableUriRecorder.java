/*
 * Records every URI a drawable is requested for and answers each request with the same one-pixel
 * placeholder, so callers learn which drawables would be loaded without loading any. snapshot and
 * clear read and reset that record under the object's lock, and duplicates are kept in request
 * order.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

class DrawableUriRecorder implements DrawableLoader
{

    private List<URI> uris;

    private Bitmap bitmap;

    private BitmapDrawable drawable;

    final AppContext appContext;

    DrawableUriRecorder(final AppContext appContext)
    {

        // Must be set first, because building the placeholder below calls getResources, which
        // reads appContext.
        this.appContext = appContext;

        this.uris = new ArrayList<URI>();

        this.bitmap = Bitmap.createBitmap(1,
                1,
                Bitmap.Config.ALPHA_8);

        this.drawable = new BitmapDrawable(getResources(),
                this.bitmap);
    }

    public synchronized void clear()
    {

        this.uris.clear();
    }

    public synchronized List<URI> snapshot()
    {

        return new ArrayList<URI>(this.uris);
    }

    @Override
    public void register(final Drawable drawable)
    {

        // Only the URI-to-drawable direction is supported; this throws
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public URI toUri(final Drawable drawable)
    {

        throw new UnsupportedOperationException();
    }

    @Override
    public synchronized Drawable getDrawable(final URI uri)
    {

        this.uris.add(uri);

        return this.drawable;
    }

    @Override
    public Resources getResources()
    {

        return this.appContext.getResources();
    }
}
