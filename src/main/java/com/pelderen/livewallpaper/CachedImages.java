/*
 * Caches downloaded images as raw pixel files in the app's files directory and turns them back
 * into bitmaps, GL textures or hue-shifted copies. Each file holds the pixels as written by
 * copyPixelsToBuffer, followed by width and height as two ints, so its length is 4*w*h+8 bytes and
 * readers find the size in the last 8 bytes. download walks a URL list, skips entries whose files
 * already exist, and hands the first missing one to Picasso with a Worker target. Worker saves
 * each result and then requests the next URL until the list ends. All state is static and shared,
 * and init must set the context before any file name is built.
 */
package com.pelderen.livewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import javax.microedition.khronos.opengles.GL10;

public class CachedImages {

    /**
     * Position in mUrls of the URL being loaded; download sets its start and Worker advances it
     * after each result.
     */
    protected static int mIndex = 0;
    /**
     * URLs of the running batch; Worker sets this to null when the batch ends.
     */
    protected static String[] mUrls = null;
    /**
     * Priority for every request after the first one in a batch.
     */
    protected static Picasso.Priority mPriority;
    protected static Context mContext;
    /**
     * Non-null only while a batch is running; download refuses to start another batch while it is
     * set.
     */
    protected static Worker mWorker = null;


    /**
     * Names the file by the URL's hashCode, so two URLs with equal hashes share one file; a hash
     * of -42 gives "-42.image". Requires init to have run.
     */
    public static File getFile(String url) {
        return new File(mContext.getFilesDir(), Integer.toString(url.hashCode()) + ".image");
    }

    /**
     * Same naming as getFile with a ".thumbnail" suffix; removeFromCache also passes suffixed URLs
     * here to name the preview variants.
     */
    public static File getFilePreview(String url) {
        return new File(mContext.getFilesDir(), Integer.toString(url.hashCode()) + ".thumbnail");
    }

    public static void saveBitmap(File file, Bitmap image) {
        // Room for 4 bytes per pixel plus the two trailing ints; a 2x3 bitmap needs 24+8 = 32
        // bytes.
        ByteBuffer buffer = ByteBuffer.allocate(4 * image.getWidth() * image.getHeight() + 8);

        // Pixels are written first, so the size trailer lands right after them at offset 4*w*h.
        image.copyPixelsToBuffer(buffer);
        buffer.putInt(image.getWidth());
        buffer.putInt(image.getHeight());

        // Rewinds to 0 so write sends the whole buffer, pixels and trailer.
        buffer.rewind();

        try {
            FileChannel channel = new FileOutputStream(file, false).getChannel();
            channel.write(buffer);
            channel.close();
        } catch(Exception e) {
            e.printStackTrace();
            file.delete(); // no partial file that would pass for a cached image
        }
    }

    /**
     * Builds a 3x3 colour matrix from a hue angle in degrees and saturation and brightness
     * factors, then applies it to every pixel of a cache file and writes the result to output in
     * the same layout. With hueshift 0, saturation 1 and brightness 1, vsu is 1 and vsw is 0, so
     * hue[0] = .299+.701 = 1 and hue[3] = hue[6] = 0, and red maps to itself.
     */
    public static void hueTransform(File input, File output, float hueshift, float saturation, float brightness) {
        float hue[] = new float[9];

        float h = hueshift;
        float s = saturation;
        float v = brightness;

        float vsu = v*s*(float)Math.cos(h*3.14159265f/180);
        float vsw = v*s*(float)Math.sin(h*3.14159265f/180);

        hue[0] = (.299f*v+.701f*vsu+.168f*vsw);
        hue[3] = (.587f*v-.587f*vsu+.330f*vsw);
        hue[6] = (.114f*v-.114f*vsu-.497f*vsw);
        hue[1] = (.299f*v-.299f*vsu-.328f*vsw);
        hue[4] = (.587f*v+.413f*vsu+.035f*vsw);
        hue[7] = (.114f*v-.114f*vsu+.292f*vsw);
        hue[2] = (.299f*v-.300f*vsu+1.25f*vsw);
        hue[5] = (.587f*v-.588f*vsu-1.05f*vsw);
        hue[8] = (.114f*v+.886f*vsu-.203f*vsw);
        try {
            FileChannel channel = new FileInputStream(input).getChannel();
            // The mapping stays valid after the channel is closed, so reading continues below.
            MappedByteBuffer inbuffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
            channel.close();

            // Reads width and height from the trailer, then returns to 0 to read the pixels in
            // order.
            inbuffer.position((int)(input.length() - 8));
            int width = inbuffer.getInt();
            int height = inbuffer.getInt();
            inbuffer.position(0);

            ByteBuffer buffer = ByteBuffer.allocate(4 * width * height + 8);
            for(int j = 0; j < height; ++j) {
                for(int i = 0; i < width; ++i) {
                    // Each pixel is read as a big-endian int; the top three bytes are taken as
                    // red, green and blue, and the low byte is dropped and written back as 0xFF.
                    int clr = inbuffer.getInt();

                    float red = (clr >> 24) & 0xFF;
                    float green = (clr >> 16) & 0xFF;
                    float blue = (clr >> 8) & 0xFF;

                    // Each output channel mixes all three inputs, so results can leave 0..255 and
                    // are clamped below before truncation to int.
                    float _r = hue[0]*red+hue[3]*green+hue[6]*blue;
                    float _g = hue[1]*red+hue[4]*green+hue[7]*blue;
                    float _b = hue[2]*red+hue[5]*green+hue[8]*blue;

                    if(_r>255) _r=255;
                    if(_r<0) _r=0;
                    if(_g>255) _g=255;
                    if(_g<0) _g=0;
                    if(_b>255) _b=255;
                    if(_b<0) _b=0;

                    int color = 0xFF;
                    color |= ((int)_b) << 8;
                    color |= ((int)_g) << 16;
                    color |= ((int)_r) << 24;
                    buffer.putInt(color);
                }
            }
            buffer.putInt(width);
            buffer.putInt(height);
            buffer.rewind();

            // Write errors are only logged; read errors reach the outer catch before output is
            // opened.
            try {
                channel = new FileOutputStream(output, false).getChannel();
                channel.write(buffer);
                channel.close();
            } catch(Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The resource must be a BitmapDrawable, or the cast throws.
     */
    public static void saveResource(File file, int res) {
        saveBitmap(file, (((BitmapDrawable)mContext.getResources().getDrawable(res)).getBitmap()));
    }

    public static void init(Context c) {
        mContext = c;
    }

    /**
     * Returns false only when a batch is already running, and true otherwise, even when every URL
     * is cached and nothing starts. The first missing URL loads with the product priority and
     * later ones with the cached priority.
     */
    public static boolean download(String[] urls, Picasso.Priority product, Picasso.Priority cached) {
        if(mWorker != null) return false;

        mUrls = urls;
        mPriority = cached;
        mIndex = 0;
        File f = getFile(mUrls[mIndex]);
        // Skips leading URLs whose files exist; for ["a","b","c"] with only "a" cached, mIndex
        // stops at 1.
        while(f.exists() && mIndex < mUrls.length) {
            mIndex++;
            if(mIndex < mUrls.length) f = getFile(mUrls[mIndex]);
        }

        if(mIndex >= mUrls.length) {
            return true;
        }

        // Assigned before the request, since Worker's callbacks clear this field when the batch
        // ends.
        mWorker = new Worker();

        Picasso.with(mContext).load(mUrls[mIndex]).priority(product).into(mWorker);
        return true;
    }

    public static void saveToCache(String url, Bitmap bitmap) {
        File f = getFile(url);
        // An existing file is left untouched even if its contents differ from this bitmap.
        if(!f.exists()) saveBitmap(f, bitmap);
    }

    /**
     * Deletes the full image and the previews for the plain URL and its "_brightHue" and
     * "_grayHue" variants.
     */
    public static void removeFromCache(String url) {
        getFile(url).delete();
        getFilePreview(url).delete();
        getFilePreview(url+"_brightHue").delete();
        getFilePreview(url+"_grayHue").delete();
    }

    public static boolean isWorking() {
        return mWorker != null;
    }

    public static void fillGlTextureFromFile(GL10 gl, int textureId, File file,  int wrap_s, int wrap_t) {
        try {
            FileChannel channel = new FileInputStream(file).getChannel();
            MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
            channel.close();

            // After reading the trailer, the position returns to its start so flip sets the limit
            // to the end of the pixels and the position to 0, leaving only pixel data for
            // glTexImage2D.
            buffer.position((int)(file.length() - 8));
            int width = buffer.getInt();
            int height = buffer.getInt();
            buffer.position((int)(file.length() - 8));

            buffer.flip();

            // Binding comes first because the parameter and upload calls act on the bound texture.
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, wrap_s);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, wrap_t);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

            gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static Bitmap getBitmapFromFile(File file) {
        Bitmap thumbnail = null;
        try {
            FileChannel channel = new FileInputStream(file).getChannel();
            MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
            channel.close();

            // Same trailer read and flip as fillGlTextureFromFile, so copyPixelsFromBuffer sees
            // only pixels; returns null if an IOException occurs.
            buffer.position((int)(file.length() - 8));
            int width = buffer.getInt();
            int height = buffer.getInt();
            buffer.position((int)(file.length() - 8));

            buffer.flip();

            thumbnail = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            thumbnail.copyPixelsFromBuffer(buffer);
        } catch(IOException e) {
            e.printStackTrace();
        }
        return thumbnail;
    }

    /**
     * Picasso target that drives a batch one URL at a time: every callback, success or failure,
     * moves to the next URL, and when none remain it clears mWorker and mUrls so a new download
     * can start.
     */
    static class Worker implements Target {
        /**
         * Returns false once mIndex reaches the end of mUrls; later URLs are requested even if
         * cached, and onBitmapLoaded decides whether to write.
         */
        protected  boolean downloadNext() {
            mIndex++;
            if(mIndex == mUrls.length)
                return false;
            String url = mUrls[mIndex];
            Picasso.with(mContext).load(url).priority(mPriority).into(this);
            return true;
        }


        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            File f = getFile(mUrls[mIndex]);
            // Rewrites the file when it is missing or its length does not match this bitmap; a
            // 100x50 bitmap expects 20008 bytes.
            if(!f.exists() || f.length() != 4 * bitmap.getWidth() * bitmap.getHeight() + 8) {
                saveBitmap(f, bitmap);
            }
            if(!downloadNext()) {
                mWorker = null;
                mUrls = null;
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // A failed URL writes nothing and the batch continues with the next one.
            if(!downloadNext()) {
                mWorker = null;
                mUrls = null;
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }
}
