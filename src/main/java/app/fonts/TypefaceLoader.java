/*
 * Loads a Typeface for a font family, first from a sixteen-entry LRU cache keyed by family name,
 * otherwise by fetching font files through FontFetcher and building the typeface with
 * TypefaceFactory. The fetch returns a DialogBuilder whose flags hold a status and whose data
 * holds the file entries; these collapse into one result code, and only code 0 leads to a
 * typeface, which is then cached.
 */
package app.fonts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import androidx.collection.SimpleArrayMap;
import androidx.collection.LruCache;
import app.shop.TypefaceFactory;

import androidx.core.provider.FontRequest;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class TypefaceLoader {

  public static final Object lock = new Object();

  public static final LruCache typefaceCache = new LruCache(16);

  /**
   * At most one thread, made by DispatchThreadFactory(0), runs queued tasks one after another; the
   * static block lets even that thread end after 10 seconds idle.
   */
  public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
      0, 1, 10000, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>(), new DispatchThreadFactory(0));

  public static final SimpleArrayMap pendingRequests = new SimpleArrayMap();

  static {
    executor.allowCoreThreadTimeOut(true);
  }

  public static FontResult loadTypeface(String family, Context context, FontRequest request, int style) {
    Typeface cached = (Typeface) typefaceCache.get(family);
    if (cached != null) {
      return new FontResult(cached);
    }

    DialogBuilder result;
    try {
      result = FontFetcher.fetchFonts(context, request);
    } catch (PackageManager.NameNotFoundException e) {
      return new FontResult(-1);
    }

    FontFileEntry[] entries = (FontFileEntry[]) result.data;
    int code;
    // E.g. entry codes {0, 2, -1} give 2 from the first non-zero entry, {0, -5} give -3, all zeros
    // give 0, and no entries at all give 1.
    if (result.flags == 0) {
      if (entries != null && entries.length != 0) {
        code = 0;
        for (FontFileEntry entry : entries) {
          int entryCode = entry.code;
          if (entryCode != 0) {
            if (entryCode < 0) {
              code = -3;
              break;
            }
            code = entryCode;
            break;
          }
        }
      } else {
        code = 1;
      }
    } else if (result.flags == 1) {
      code = -2;
    } else {
      code = -3;
    }

    if (code != 0) {
      return new FontResult(code);
    }

    Typeface typeface = TypefaceFactory.instance.createFromFontEntries(context, entries, style);
    if (typeface != null) {
      typefaceCache.put(family, typeface);
      return new FontResult(typeface);
    }
    return new FontResult(-3);
  }
}
