/*
 * Builds OpenGL ES 1.x textures from Android bitmaps: decoded image files, blank bitmaps, a
 * 16-by-8 font atlas of character codes 0 to 127, text laid out by a TextView, and render targets
 * backed by a framebuffer. Every path ends in load, which pads the bitmap to power-of-two sizes,
 * uploads it, deletes the texture this object held before and records the new name and its EGL
 * context. The size fields and font tables are instance state that the getters read back, so they
 * only hold meaningful values after the matching create or init call. All GL work uses the EGL
 * context current on the calling thread.
 */
package com.bz.bige;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public class bzTexture {
    /**
     * Static, so one value is shared by every instance; it is written by createFromImageFile,
     * create and initRenderTexture and read only by printGLError, so a logged name is the latest
     * source of any instance.
     */
    static private String mFilename = "not_set";

    /**
     * Shared by all instances; create sets ARGB_8888 on it before each decode.
     */
    private static final BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();

    /**
     * 0 means this object holds no texture; deleteTexture resets it to 0.
     */
    private int          mTextureId  = 0;
    /**
     * The context that made mTextureId. A name from a context that is gone is not deleted, because
     * the current context may have given it to another texture.
     */
    private EGLContext   mTextureContext = null;
    /**
     * The framebuffer that initRenderTexture attached the texture to, or 0.
     */
    private int          mFrameBufferId = 0;
    
    /**
     * Power-of-two size of the uploaded texture; imageWidth and imageHeight keep the source size,
     * so imageWidth / textureWidth is the fraction of the texture the image covers.
     */
    private int textureWidth;
    private int textureHeight;
    private int imageWidth;
    private int imageHeight;
    
    /**
     * The atlas grid is 16 columns by 8 rows, giving FONT_CHARACTER_SIZE = 128 cells, one per
     * character code 0 to 127.
     */
    private int FONT_SIZE_WIDTH = 16;
    private int FONT_SIZE_HEIGHT = 8;

    private int FONT_CHARACTER_SIZE = FONT_SIZE_WIDTH * FONT_SIZE_HEIGHT;

    /**
     * Atlas cell size including a 1-pixel gap; replaced as a whole at the end of createFontBitmap.
     */
    private Point mMaxTextSize = new Point();
    /**
     * Entries stay null until createFontBitmap fills them, so the getFont getters throw
     * NullPointerException before that.
     */
    private Point[] mfontSizeList = new Point[FONT_CHARACTER_SIZE];
    private Point[] mfontPosList = new Point[FONT_CHARACTER_SIZE];
    
    /**
     * Font ascent from FontMetricsInt, which is negative because it lies above the baseline.
     */
    private int mAlignHeight;
    
    /**
     * Values for initText's align argument; any other value lays the text out to the left.
     */
    final int ALIGN_LEFT   = 0;
    final int ALIGN_RIGHT  = 1;
    final int ALIGN_CENTER = 2;

	/**
	 * If decoding fails, create returns null and load ignores it, so the previous texture stays in
	 * place.
	 */
	public void createFromImageFile(String filename, boolean repeat, boolean isAsset) {
		mFilename = filename;

		Bitmap bitmap = create(filename, isAsset);
		load(bitmap, repeat);
	}
	
	/**
	 * createBitmap sets the size fields, and load then sets them again from the returned bitmap.
	 */
	public void createEmptyTexture(int textureSizeX, int textureSizeY) {
		Bitmap bitmap = createBitmap(textureSizeX, textureSizeY);
		load(bitmap);
	}
	
	public void createFont(String fontName, int fontSize) {
		Bitmap bitmap = createFontBitmap(fontName, fontSize);

		load(bitmap);
	}
    
    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }
    
    public int getWidth() {
        return textureWidth;
    }
    
    public int getHeight() {
        return textureHeight;
    }

    public int getTextureId() {
        return mTextureId;
    }

    public int getFrameBufferId() {
        return mFrameBufferId;
    }

    public int getMaxTextSizeX() {
        return mMaxTextSize.x;
    }

    public int getMaxTextSizeY() {
        return mMaxTextSize.y;
    }
    
    /**
     * Logs the error's name, then its numeric code with mFilename; the second line has the same
     * text whichever GL call failed.
     */
    private void printGLError(int error) {
		if (error == GL10.GL_INVALID_OPERATION) {
			Log.e("bzTexture", "GL10.GL_INVALID_OPERATION");
		}
		else if (error == GL10.GL_INVALID_ENUM) {
			Log.e("bzTexture", "GL10.GL_INVALID_ENUM");
		}
		else if (error == GL10.GL_INVALID_VALUE) {
			Log.e("bzTexture", "GL10.GL_INVALID_VALUE");
		}
		else if (error == GL10.GL_STACK_OVERFLOW) {
			Log.e("bzTexture", "GL10.GL_STACK_OVERFLOW");
		}
		else if (error == GL10.GL_STACK_UNDERFLOW) {
			Log.e("bzTexture", "GL10.GL_STACK_UNDERFLOW");
		}
		else if (error == GL10.GL_OUT_OF_MEMORY) {
			Log.e("bzTexture", "GL10.GL_OUT_OF_MEMORY");
		}
        else {
            Log.e("bzTexture", "UNKNOWN ERROR");
        }    
        
        Log.e("bzTexture", "load glGenTextures " + mFilename + " GLError: " + error);
    }

	/**
	 * Takes ownership of bitmap and recycles it once GL setup succeeds. If a GL error causes an
	 * early return, the bitmap is left alone and mTextureId keeps its old value. Else the texture
	 * made before is deleted. A null bitmap is ignored.
	 */
	public void load(Bitmap bitmap, boolean repeat) {
        // create returns null when a file cannot be opened or decoded.
        if (bitmap == null) {
            return;
        }
        
		// Must run on the thread where the GL context is current; that context becomes the owner
		// recorded below.
		EGL10 egl = (EGL10) EGLContext.getEGL();
		GL10 gl = (GL10) egl.eglGetCurrentContext().getGL();

		int[] textureID = new int[1];
		gl.glGenTextures(1, textureID, 0);
        int error = gl.glGetError();
		if (error != GL10.GL_NO_ERROR) {
            printGLError(error);
            return;
        }

		int textureId = textureID[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        error = gl.glGetError();
		if (error != GL10.GL_NO_ERROR) {
            printGLError(error);
            return;
        }

        // repeat only selects nearest filtering instead of linear; the wrap mode is clamp to edge
        // in both cases.
        if (repeat) {
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        }
        else {
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR );
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR );
        }
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        error = gl.glGetError();
		if (error != GL10.GL_NO_ERROR) {
            printGLError(error);
            return;
        }
		// MODULATE multiplies each texel by the current color, so white glyphs and text take the
		// draw color.
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        error = gl.glGetError();
		if (error != GL10.GL_NO_ERROR) {
            printGLError(error);
            return;
        }
		
        
        // Both pairs start at the source size. Only textureWidth/textureHeight are rounded below,
        // so 300x100 becomes a 512x128 texture holding a 300x100 image.
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
		textureWidth = bitmap.getWidth();
		textureHeight = bitmap.getHeight();
		
        // round the texture size up to a power of two
        if(textureWidth != 1 && (textureWidth & (textureWidth-1)) != 0) {
            int i = 1;
            
            while (i < textureWidth) i *= 2;
            textureWidth = i;
        }
        if(textureHeight != 1 && (textureHeight & (textureHeight-1)) != 0){
            int i=1;
            
            while (i < textureHeight) i *= 2;
            textureHeight = i;
        }

        // The source pixels go into the top-left corner of the padded bitmap and the rest stays
        // blank, so texture coordinates from 0 to the image fraction cover exactly the image.
        Bitmap bm = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
        // One int per source pixel, so 300x100 needs 30000 ints; the stride is imageWidth in both
        // copies.
        int[] textureData = new int[imageWidth * imageHeight];
        bitmap.getPixels(textureData, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        bm.setPixels(textureData, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        
        // The source is recycled before the upload, so callers must not use the bitmap they passed
        // after this point.
        bitmap.recycle();

        // Unlike the checks above, an error here is only logged; the method goes on and still
        // installs the new name.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bm, 0);
		error = gl.glGetError();
		if (error != GL10.GL_NO_ERROR) {
            printGLError(error);
        }
        bm.recycle();
        // The old texture is freed only after the new one exists; this also clears mFrameBufferId,
        // so a render texture's framebuffer is deleted on reload.
        deleteTexture(egl, gl);
        mTextureId = textureId;
        // Recorded so that later deletions happen only in the context that made the names.
        mTextureContext = egl.eglGetCurrentContext();
	}

	/**
	 * Deletes the texture and framebuffer that this object made before in the current context,
	 * and clears both names.
	 */
	private void deleteTexture(EGL10 egl, GL10 gl) {
		// On first use mTextureContext is null and equals returns false, so nothing is deleted; GL
		// also ignores a request to delete name 0.
		if (egl.eglGetCurrentContext().equals(mTextureContext)) {
			gl.glDeleteTextures(1, new int[] { mTextureId }, 0);
			if (mFrameBufferId != 0) {
				((GL11ExtensionPack) gl).glDeleteFramebuffersOES(1, new int[] { mFrameBufferId }, 0);
			}
		}
		mTextureId = 0;
		mFrameBufferId = 0;
	}

	/**
	 * Uses linear filtering.
	 */
	public void load(Bitmap bitmap) {
		load(bitmap, false);
	}
	
    /**
     * Returns null when the stream cannot be opened, since the IOException is caught and logged,
     * or when BitmapFactory cannot decode the data.
     */
    public Bitmap create(String filename, boolean isAsset) {
    	mFilename = filename;
        Bitmap bitmap = null;
            // This writes to the static options shared by all instances before every decode.
            sBitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            InputStream is = null;
            try {
            	if (isAsset) {
					is = bigeGLSurfaceView.mContext.getResources().getAssets().open(filename, AssetManager.ACCESS_BUFFER);
            	}
            	else {
                	// A non-asset filename is taken relative to the app's private files directory.
                	String fileFullPath = bigeGLSurfaceView.mContext.getFilesDir().toString() + "/" + filename;
            		is = new FileInputStream(fileFullPath);
            	}
               	bitmap = BitmapFactory.decodeStream(is, null, sBitmapOptions);
            } catch (IOException e) {
                Log.e("bzTexture", "open error " + e.getMessage());
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.e("bzTexture", "InputStream.close error: " + e.getMessage());
                    }
                }
            }
        return bitmap;
    }
    
    /**
     * Row-major cell index: cell (1, 4) gives 4 * 16 + 1 = 65, the code of 'A'.
     */
    private int GET_FONT_INDEX(int x, int y)
    {
        return y * FONT_SIZE_WIDTH + x;
    }

    public int getFontSizeX(int x, int y)
    {
        return  mfontSizeList[GET_FONT_INDEX(x,y)].x;
    }
    
    public int getFontSizeY(int x, int y)
    {
        return  mfontSizeList[GET_FONT_INDEX(x,y)].y;
    }
    
    public int getFontPosX(int x, int y)
    {
        return  mfontPosList[GET_FONT_INDEX(x,y)].x;
    }

    public int getFontPosY(int x, int y)
    {
        return  mfontPosList[GET_FONT_INDEX(x,y)].y;
    }
    
    public int getAlignHeight(){
        return  mAlignHeight;
    }


	/**
	 * Three passes over the grid: measure each code to find the largest glyph, compute cell
	 * positions from the final cell size, then draw the glyphs into a power-of-two bitmap.
	 */
	public Bitmap createFontBitmap(String fontName, int fontSize) {

		
        Paint paint = new Paint();
    	AssetManager am = bigeGLSurfaceView.mContext.getResources().getAssets();
    	Typeface tf;
    	// An empty name selects the default typeface in bold; any other name is loaded as a font
    	// file from the assets.
    	if (fontName.equals("")) {
            tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
    	}
    	else {
            tf = Typeface.createFromAsset(am, fontName);
    	}
    	
        paint.setTypeface(tf);
        paint.setTextSize(fontSize);
        paint.setARGB(255, 255, 255, 255);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);

        
        // This local shadows the field, which keeps its old value until the assignment at the end
        // of the method.
        Point mMaxTextSize = new Point();

        Rect rect = new Rect();
        for (int y =0; y < FONT_SIZE_HEIGHT; y++) {
            for (int x=0; x < FONT_SIZE_WIDTH; x++) {
                int c = GET_FONT_INDEX(x,y);

                // getTextBounds gives the ink box of the glyph, while measureText below gives its
                // advance width, which is what the width table stores.
                paint.getTextBounds(String.valueOf((char)(c)), 0, 1, rect);
                
                mfontSizeList[c] = new Point();
                mfontSizeList[c].x = (int)paint.measureText(String.valueOf((char)(c)));
                // Only a placeholder; the third pass overwrites every height with the cell height.
                mfontSizeList[c].y = rect.height();
                
                // The widest ink box over all 128 codes sets the cell width.
                if ( rect.width() > mMaxTextSize.x ) {
                    mMaxTextSize.x = rect.width();
                }
                if ( rect.height() > mMaxTextSize.y ) {
                	mMaxTextSize.y = rect.height();
                }
            }
        }
                
        Paint.FontMetricsInt pfi = paint.getFontMetricsInt();
        
        // The tallest ink height found above is replaced by the line height; with ascent -30,
        // descent 8 and leading 0 this gives 38, or 39 after the gap below.
        mMaxTextSize.y = pfi.leading - pfi.ascent + pfi.descent;
        mAlignHeight = pfi.ascent;
        // The added pixel keeps neighbouring cells from touching when sampled with linear
        // filtering.
        mMaxTextSize.x += 1;
        mMaxTextSize.y += 1;

        for (int y = 0; y < FONT_SIZE_HEIGHT; y++) {
            for (int x = 0; x < FONT_SIZE_WIDTH; x++) {
                int c = GET_FONT_INDEX(x, y);
                
                mfontPosList[c] = new Point();
                // Cell origin in pixels: with a 20-pixel cell, column 3 starts at x = 60.
                mfontPosList[c].x = mMaxTextSize.x * x;
                mfontPosList[c].y = mMaxTextSize.y * y;
                
                // Every glyph reports the cell height without the gap, 38 in the example above,
                // whatever its ink height.
                mfontSizeList[c].y = mMaxTextSize.y-1;
            }
        }
        
        // A 20x39 cell gives 320x312, which the rounding below raises to 512x512.
        int width = mMaxTextSize.x * FONT_SIZE_WIDTH;
        int height = mMaxTextSize.y * FONT_SIZE_HEIGHT;
        
        if(width != 1 && (width & (width-1)) != 0) {
            int i = 1;
            
            while (i < width) i *= 2;
            width = i;
        }
        if(height != 1 && (height & (height-1)) != 0){
            int i=1;
            
            while (i < height) i *= 2;
            height = i;
        }

        Bitmap paintBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);	
        Canvas canvas = new Canvas(paintBitmap);
        
        // only printable ASCII characters are drawn
        for (int y = 0; y < FONT_SIZE_HEIGHT; y++) {
            for (int x = 0; x < FONT_SIZE_WIDTH; x++) {
                int c = GET_FONT_INDEX(x, y);
                
    	        // Codes 0x20 to 0x7f are drawn; cells for codes below 0x20 stay blank but still
    	        // have sizes and positions.
    	        if (c >= 0x20 && c <= 0x7f) {                		
    	            Point drawPos = new Point();
    	            drawPos.x = mfontPosList[c].x; 
    	            // drawText takes a baseline, so subtracting the negative ascent puts the
    	            // glyph's top at the cell's top: cell y 39 with ascent -30 and leading 0 draws
    	            // at 69.
    	            drawPos.y = mfontPosList[c].y - pfi.ascent + pfi.leading;
    	            canvas.drawText(String.valueOf((char)(c)), drawPos.x, drawPos.y, paint);
                }
			}
        }
        
		// The returned copy becomes the caller's, while the drawing bitmap is recycled here.
		Bitmap bitmap = Bitmap.createBitmap(paintBitmap, 0, 0, paintBitmap.getWidth(), paintBitmap.getHeight());
        paintBitmap.recycle();
        
        // The field is set only once the atlas exists, so getMaxTextSizeX and getMaxTextSizeY
        // report the new cell size from here on.
        this.mMaxTextSize = mMaxTextSize;
        
        return bitmap;
	}
	
	/**
	 * The bitmap keeps the requested size; only the fields are rounded, and load recomputes the
	 * same values from it.
	 */
	public Bitmap createBitmap(int textureSizeX, int textureSizeY) {
        textureWidth = textureSizeX;
        imageWidth = textureSizeX;
        textureHeight = textureSizeY;
        imageHeight = textureSizeY;
		
        if(textureWidth != 1 && (textureWidth & (textureWidth-1)) != 0) {
            int i = 1;
            
            while (i < textureWidth) i *= 2;
            textureWidth = i;
        }
        if(textureHeight != 1 && (textureHeight & (textureHeight-1)) != 0){
            int i=1;
            
            while (i < textureHeight) i *= 2;
            textureHeight = i;
        }	

        Bitmap paintBitmap = Bitmap.createBitmap(textureSizeX, textureSizeY, Bitmap.Config.ARGB_8888);	
        Bitmap bitmap = Bitmap.createBitmap(paintBitmap, 0, 0, paintBitmap.getWidth(), paintBitmap.getHeight());
		paintBitmap.recycle();

		return bitmap;
	}

	/**
	 * Splits on newlines, then cuts each line into pieces that fit in width pixels using
	 * breakText; when breakText returns 0, as for an empty line or a first character wider than
	 * width, the rest of that line is dropped.
	 */
	private List<String> spliceText(Paint paint, String msg, int width) {
		String[] lines = msg.split("\n");
		List<String> list = new ArrayList<>();
		for (int i = 0; i < lines.length; i++)
		{
		    String line = lines[i];
		    while (true)
		    {
		        int end = paint.breakText(line, true, width, null);
		        if (0 >= end)
		            break;
		        list.add(line.substring(0, end));
		        line = line.substring(end);
		    }
		}
		return list;
	}

	/**
	 * Renders msg into a textureSizeX by textureSizeY bitmap and uploads it through load, so the
	 * image and texture sizes follow the requested size after rounding.
	 */
	public void initText(String fontName, int fontSize, String msg, int textureSizeX, int textureSizeY, int align) {
        Paint paint = new Paint();
    	AssetManager am = bigeGLSurfaceView.mContext.getResources().getAssets();
    	Typeface tf;
    	if (fontName.equals("")) {
            tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
    	}
    	else {
            tf = Typeface.createFromAsset(am, fontName);
    	}
    	
        paint.setTypeface(tf);
        paint.setTextSize(fontSize);
        paint.setARGB(255, 255, 255, 255);
        paint.setAntiAlias(true);
		
		int xPos = textureSizeX;
		int yPos = textureSizeY;
        
        if (align == ALIGN_RIGHT) {
        	paint.setTextAlign(Paint.Align.RIGHT);
        }
        else if (align == ALIGN_CENTER) {
        	paint.setTextAlign(Paint.Align.CENTER);
        	xPos = textureSizeX / 2;
        }
        else {
        	paint.setTextAlign(Paint.Align.LEFT);
        }
        
        
        Bitmap paintBitmap = Bitmap.createBitmap(textureSizeX, textureSizeY, Bitmap.Config.ARGB_8888);	
	    Canvas canvas = new Canvas(paintBitmap);
	    
	    // the text is laid out by a TextView and copied from its drawing cache
	    TextView view = new TextView(bigeGLSurfaceView.mContext);
		// The view is never attached to a window, so its bounds are set directly here.
		view.layout(0, 0, textureSizeX, textureSizeY);
		// The gravity follows align in the same way as the paint alignment above, with any other
		// value treated as left.
		int gravity = Gravity.LEFT;
		if (align == ALIGN_RIGHT) {
			gravity = Gravity.RIGHT;
		}
		else if (align == ALIGN_CENTER) {
			gravity = Gravity.CENTER;
		}
		
		view.setGravity(gravity);
		// Pixel units make fontSize the same pixel size that Paint.setTextSize uses, without
		// scaling by the display.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		view.setTextColor(Color.WHITE);
		view.setTypeface(tf);
		view.setText(msg);

		view.setDrawingCacheEnabled(true);
		// The drawing cache is drawn at the origin of the blank bitmap, which is then copied and
		// uploaded.
		canvas.drawBitmap(view.getDrawingCache(), 0, 0, null);
        
        Bitmap bitmap = Bitmap.createBitmap(paintBitmap, 0, 0, paintBitmap.getWidth(), paintBitmap.getHeight());
		paintBitmap.recycle();

		load(bitmap);
	}
	
    
	/**
	 * Creates a square texture whose side is a power of two, at least 8 and at least w and h, and
	 * attaches it as the color buffer of a new framebuffer; w = 300 and h = 100 give 512.
	 */
	public void initRenderTexture(int w, int h)
	{
		mFilename = "renderTexture";
		
		EGL10 egl = (EGL10) EGLContext.getEGL();
		GL10 gl = (GL10) egl.eglGetCurrentContext().getGL();
		GL11ExtensionPack gl11ep = (GL11ExtensionPack) gl;
		// Frees the previous texture and framebuffer first, so the deletion inside load finds
		// nothing to free.
		deleteTexture(egl, gl);
		
		int[] oldFBO = new int[1];
		// The current binding is saved so that it can be restored at the end.
		gl11ep.glGetIntegerv(GL11ExtensionPack.GL_FRAMEBUFFER_BINDING_OES, oldFBO, 0);
	        
        int error = gl.glGetError();
		if (error != GL10.GL_NO_ERROR) {
            // The numeric tags in these logs show which step failed.
            Log.e("bzTexture", "0");
            printGLError(error);
            return;
		}
		
		int pow;
		for (pow=8; pow < w || pow < h;) pow*=2;
	
		Bitmap data = Bitmap.createBitmap(pow, pow, Bitmap.Config.ARGB_8888);
		// load sets both the image and texture sizes to pow by pow and uses linear filtering.
		load(data);
		int[] fbo = new int[1];
		gl11ep.glGenFramebuffersOES(1, fbo, 0);
		error = gl.glGetError();
		if (error != GL10.GL_NO_ERROR) {
            Log.e("bzTexture", "1");
            printGLError(error);
            return;
		}
		// The name is stored before any later step can fail, so deleteTexture still frees it
		// afterwards.
		mFrameBufferId = fbo[0];
		
		gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, fbo[0]);
		error = gl.glGetError();
		if (error != GL10.GL_NO_ERROR) {
            Log.e("bzTexture", "2");
            printGLError(error);
            return;
		}
		
		gl11ep.glFramebufferTexture2DOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, GL11ExtensionPack.GL_COLOR_ATTACHMENT0_OES, GL10.GL_TEXTURE_2D, mTextureId, 0);

		int status = gl11ep.glCheckFramebufferStatusOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES);
		// On an incomplete framebuffer the method returns with the new framebuffer still bound and
		// mFrameBufferId set.
		if( status !=  GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES) {
			Log.e("bzTexture", "3");
			Log.e("bzTexture", "glCheckFramebufferStatusOES" + status);
			return;
		}
		
		// Restores the framebuffer that was bound on entry. The new one stays in mFrameBufferId.
		gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, oldFBO[0]);
		error = gl.glGetError();
		if (error != GL10.GL_NO_ERROR) {
            Log.e("bzTexture", "4");
            printGLError(error);
        }
	}
}
