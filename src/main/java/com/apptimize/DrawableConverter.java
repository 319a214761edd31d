package com.apptimize;

import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;

// A drawable property's value is the address of the drawable among the ones the app context knows.
class DrawableConverter implements BidirectionalConverter<String, Drawable> {
    /**
     * Resolves URIs to drawables and drawables to URIs.
     */
    private final DrawableLoader drawables;

    DrawableConverter(DrawableLoader drawables) {
        this.drawables = drawables;
    }

    @Override
    public Class<String> getSourceType() {
        return String.class;
    }

    @Override
    public Class<Drawable> getTargetType() {
        return Drawable.class;
    }

    /**
     * Null maps to null. toUri runs before register, so a drawable whose URI cannot be built is
     * never registered; the syntax error is rethrown as JSONException with the same message.
     */
    @Override
    public String toSource(Drawable target) throws JSONException {
        if (target == null) {
            return null;
        }
        try {
            URI uri = drawables.toUri(target);
            drawables.register(target);
            return uri.toString();
        } catch (URISyntaxException e) {
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * A malformed string surfaces as JSONException, while a null source makes the URI constructor
     * throw NullPointerException.
     */
    @Override
    public Drawable toTarget(String source) throws JSONException {
        try {
            return drawables.getDrawable(new URI(source));
        } catch (URISyntaxException e) {
            throw new JSONException(e.getMessage());
        }
    }
}
