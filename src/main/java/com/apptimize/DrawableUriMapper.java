/*
 * Gives each Drawable a sequential URI and keeps a reverse map from URI back to Drawable, both
 * stored on the shared AppContext. Every map access locks on appContext, so concurrent callers see
 * consistent maps. register uses toUri to get or create the URI and then records the reverse
 * entry; getDrawable only finds drawables that went through register.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

class DrawableUriMapper implements DrawableLoader {
    private static final String[] strings;
    /**
     * Owns the drawableUris and uriDrawables maps and serves as the lock for both.
     */
    final AppContext appContext;
    static {
        strings = new String[] {
                decode(""),
                decode("")
        };
    }

    DrawableUriMapper(AppContext appContext) {
        this.appContext = appContext;
    }

    // Strings are stored XOR-masked with a five-value repeating key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public URI toUri(Drawable drawable) throws URISyntaxException {
        synchronized (this.appContext) {
            if (this.appContext.drawableUris.containsKey(drawable)) {
                return this.appContext.drawableUris.get(drawable);
            }
            // The id is the map size before the insert: the first drawable gets 0 and the second
            // gets 1. Ids stay distinct as long as entries are only added.
            int id = this.appContext.drawableUris.size();
            // The three-argument URI constructor takes a scheme, a scheme-specific part (the id)
            // and no fragment.
            URI uri = new URI(strings[0], Integer.toString(id), null);
            this.appContext.drawableUris.put(drawable, uri);
            return uri;
        }
    }

    @Override
    public void register(Drawable drawable) {
        // Java monitors are reentrant, so the nested lock taken inside toUri does not deadlock.
        synchronized (this.appContext) {
            try {
                // Registering the same drawable twice reuses its existing URI and rewrites the
                // same reverse entry.
                this.appContext.uriDrawables.put(toUri(drawable), drawable);
            } catch (URISyntaxException e) {
                ApptimizeLogger.logError(AppContext.TAG, strings[1]);
                // The checked exception is logged and rethrown unchecked, because register does
                // not declare it.
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public Drawable getDrawable(URI uri) {
        synchronized (this.appContext) {
            // toUri alone does not fill this map; only register does.
            return this.appContext.uriDrawables.get(uri);
        }
    }

    @Override
    public Resources getResources() {
        // Runs without the lock and delegates to the context.
        return appContext.getResources();
    }
}
