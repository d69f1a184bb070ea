package mengine;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import mengine.font.BitMapFont;
import mengine.font.BitMapFontViewer;

/**
 * A bitmap font drawn from a single image strip, with one image per palette.
 * Characters are located and measured through a BitMapFontViewer.
 * If an invalid palette number is specified, then 0 will be picked.
 */
public class ImageFont {
	
	/**
	 * A tab advances by the tab glyph's width times this, e.g. 4 x 5 = 20 px for a 5 px glyph.
	 */
	static final int TAB_SIZE = 4;
	static final int BASELINE = 64;
	/**
	 * Anchor bits have the same values as the javax.microedition.lcdui.Graphics anchors, so they
	 * combine with | in the same way.
	 */
	public static final int LEFT = 4;
	static final int RIGHT = 8;
	public static final int CENTER = 1;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final boolean USE_OLD_FONT = false;
	/** Font image filename */
	String fontFileName;
	Image[] fonts;
	byte[][]	fontsRawData;
	
    /**
     * Filled by FontsParser and indexed by font id. They must be parsed before ImageFont(int id)
     * or loadPalettes runs.
     */
    public static int[] files;
    public static int[][] palettes;
        
	int curPal;
	static final int MAX_PALETTES = 10;

	/**
	 * Char width that will be assumed for the construction of the font.
	 */
	int charW;
	/**
	 * Char height that will be assumed for the construction of the font.
	 */
	public int charH;
	
	/**
	 * Line height
	 */
	int lineH;

	/**
	 * The separation between the chars of the font file in pixels.
	 */
	int charSepW;
	boolean underline = false;
	int underlineColor = 0x00ffffff;
	int baseline = 0;
        
        private int id;
        
        private BitMapFont font;
        private BitMapFontViewer viewer;
	//-------------------------------------------------------------------------
	
        public ImageFont( int id ) {
            // Glyph widths and positions come from the viewer, so charW and charSepW are left at 0
            // here.
            this.id = id;
            font = BitMapFont.getInstance(ResourceManager.getResourceURL( files[id]));                        
            viewer = font.getViewer();
            setParams(viewer.image, 0, viewer.fontHeight, 0);
        }
	
	/**
	 * Constructor
	 * @param fontFileName The filename of the font image.
	 * @param charW The character width in pixels.
	 * @param charH Character height in pixels.
	 * @param charSepW The separation between chars in pixels.
	 * @throws IOException If the file cannot be read or opened.
	 */
	public ImageFont( String fontFileName, int charW, int charH, int charSepW )
		throws IOException
	{
		setParams(fontFileName, charW, charH, charSepW);
	}

	ImageFont( Image font, int charW, int charH, int charSepW )
	{
		setParams(font, charW, charH, charSepW);
	}

	void setParams(String fontFileName, int charW, int charH, int charSepW)
		throws IOException
	{
		this.fontFileName = fontFileName;					
		Image font = ResourceManager.getImage( fontFileName );
		setParams(font, charW, charH, charSepW);
	}

	//-------------------------------------------------------------------------

	void setParams( Image font, int _charW, int _charH, int _charSepW )
	{
		curPal  = 0;
		fonts	= new Image[MAX_PALETTES];
		fonts[curPal] = font;
		fontsRawData = new byte[MAX_PALETTES][];
		this.charW	= _charW;
		this.charH	= _charH;
		this.charSepW	= _charSepW;
		// Adds one sixth of the char height as line spacing, e.g. charH 12 gives lineH 14.
		lineH	= _charH / 6 + _charH;
	}

	void setLineHeight( int h )
	{
		this.lineH = h;
	}

	//-------------------------------------------------------------------------

	public void setBaseline( int b )
	{
		this.baseline = b;
	}

	//-------------------------------------------------------------------------

	void setPalette( int pal )
	{
		// An out-of-range value is ignored. A palette in range that was never built is only caught
		// at draw time.
		if ( pal >= 0 && pal < fonts.length )
			curPal = pal;
	}

	//-------------------------------------------------------------------------
	//-------------------------------------------------------------------------
	//-------------------------------------------------------------------------

	/**
	 * Gets the width of the line starting at the given offset.
	 * @param text The string.
	 * @param offset The offset within the string to start to evaluate.
	 * @return The number of pixels that the line takes horizontally with this font.
	 */
	public int getLineW( byte[] text, int offset )
	{
		int w = 0;

		// Measures only up to the next '\n' or the end of the text, so the result is the width of
		// one line.
		for ( int i = offset; i < text.length; i++ )
		{
			if ( text[i] == '\n' )
			{
				break;
			}
			else if ( text[i] == '\t' )
			{
				w += getCharW(text[i]) * TAB_SIZE;
			}
			else
			{
				w += getCharW(text[i]);
			}
		}
		return w;
	}

	//-------------------------------------------------------------------------

	private int getCharW(byte charac) {
		return ( viewer.getWidth(charac) );
	}

	private int getCharXPos(byte charac) {
		return (viewer.getXPos(charac));
	}

	/**
	 * Rewrites the array in place, turning the last space or tab before an overflow into '\n'. The
	 * break is made only when a visible char arrives and the width is already over maxLineW. A run
	 * with no space or tab is never broken, and '\n' in the text resets the count.
	 */
	private void wrapString(byte [] bytes, int maxLineW) {
		if(bytes != null) {
			int w = 0;
			int lastSpace = -1;
			for ( int i = 0; i < bytes.length; i++ )
			{
				if ( bytes[i] > ' '
						&& w > maxLineW
						&& lastSpace != -1 )
				{
					bytes[lastSpace] = '\n';
					lastSpace = -1;
					w = 0;
				}
				
				if(bytes[i] == ' ') {
					lastSpace = i;
					w += getCharW(bytes[i]);
				} else if(bytes[i] == '\n') {
					lastSpace = -1;
					w = 0;
				} else if(bytes[i] == '\t') {
					lastSpace = i;
					w += getCharW(bytes[i]) * TAB_SIZE;
				} else if(bytes[i] > ' ') {
					w += getCharW(bytes[i]);
				}
			}
		}
	}
	
	//-------------------------------------------------------------------------

	/**
	 * Draws a 2d string at the desired coordinates in the Graphics object provided.
	 * @param g The graphics object.
	 * @param textId The id of the text resource.
	 * @param x The horizontal coordinate in screen coordinates or below.
	 * @param y The vertical coordinate in screen coordinates or below.
	 * @param anchor The alignment.
	 */
	public void drawString( Graphics g, int textId, int x, int y, int anchor, int pal )
	{
		drawString( g, ResourceManager.getText( textId ).getBytes(), x, y, anchor, pal );
	}

	//-------------------------------------------------------------------------

	/**
	 * Draws a 2d string at the desired coordinates in the Graphics object provided.
	 * @param g The graphics object.
	 * @param text The string.
	 * @param x The horizontal coordinate in screen coordinates or below.
	 * @param y The vertical coordinate in screen coordinates or below.
	 * @param anchor The alignment.
	 */
	public void drawString( Graphics g, String text, int x, int y, int anchor, int pal )
	{
		drawString( g, text.getBytes(), x, y, anchor, pal );
	}

	void drawString( Graphics g, int textId, int x, int y, int anchor )
	{
		drawString( g, ResourceManager.getText( textId ).getBytes(), x, y, anchor, curPal );
	}

	//-------------------------------------------------------------------------

	/**
	 * Draws a 2d string at the desired coordinates in the Graphics object provided.
	 * @param g The graphics object.
	 * @param text The string.
	 * @param x The horizontal coordinate in screen coordinates or below.
	 * @param y The vertical coordinate in screen coordinates or below.
	 * @param anchor The alignment.
	 */
	public void drawString( Graphics g, String text, int x, int y, int anchor )
	{
		drawString( g, text.getBytes(), x, y, anchor, curPal );
	}

	//-------------------------------------------------------------------------

	void drawWrappedString( Graphics g, String text, int x, int y, int anchor, int pal, int maxLineW )
	{
		// getBytes returns a fresh array, so the in-place wrapping leaves the String untouched.
		byte[] bytes = text.getBytes();
		wrapString(bytes, maxLineW);

		drawString( g, bytes, x, y, anchor, pal );
	}

	//-------------------------------------------------------------------------

	void drawWrappedString( Graphics g, int textId, int x, int y, int anchor, int maxLineW )
	{
		byte[] bytes = ResourceManager.getText( textId ).getBytes();
		wrapString(bytes, maxLineW);

		drawString( g, bytes, x, y, anchor, curPal );
	}

	/**
	 * Draws a 2d string at the desired coordinates in the Graphics object provided.
	 * @param g The graphics object.
	 * @param text The string as bytes.
	 * @param x The horizontal coordinate in screen coordinates or below.
	 * @param y The vertical coordinate in screen coordinates or below.
	 * @param anchor The alignment.
	 * @see javax.microedition.lcdui.Graphics
	 */
	private void drawString( Graphics g, byte[] text, int x, int y, int anchor, int pal )
	{
		if ( g == null || text == null || text.length == 0 )
			return;

		// BOTTOM lifts by one char height only, not by the height of a multi-line block.
		if ( (anchor & BOTTOM) != 0 )
			y -= charH;
		else if ( (anchor & BASELINE) != 0 )
			y -= baseline;

		if ( pal < 0 || pal >= fonts.length ) {
			MDebug.debug("WARNING: invalid palette id: " + pal + ". Using palette 0.");
			pal = 0;
		}
		// Palette 0 is always set by setParams, so it is the fallback for both checks.
		if ( fonts[pal] == null ) {
			MDebug.debug("WARNING: not created palette id: " + pal + ". Using palette 0.");
			pal = 0;
		}

		int scrX = x;
		int scrY = y;

		// RIGHT and CENTER use the width of the current line only. The offset is measured again
		// after each '\n'.
		if ( (anchor & RIGHT) != 0 )
			scrX -= getLineW(text, 0);
		else if ( (anchor & CENTER) != 0 )
			scrX -= getLineW(text, 0) / 2;

		for ( int i = 0; i < text.length; i++ )
		{
			if ( text[i] == '\n' )
			{
				scrY += lineH;

				scrX = x;

				if ( (anchor & RIGHT) != 0 )
					scrX -= getLineW(text, i+1);
				else if ( (anchor & CENTER) != 0 )
					scrX -= getLineW(text, i+1) / 2;
			}
			else if ( text[i] == '\t' )
			{
				scrX += (getCharW(text[i])) * TAB_SIZE;
			}
			else
			{
				int imgX = getCharXPos(text[i]);

				// Chars whose position lies past the image are skipped and do not advance the pen.
				if ( imgX <= fonts[pal].getWidth() ) //char position lies within the font image
				{
					g.drawRegion(fonts[pal], imgX, 0, getCharW(text[i]), charH, 0, scrX, scrY, 0); //custom font
					if( underline ) {
						int lineY = baseline + scrY + 2;
						// Leaves the Graphics color set to underlineColor after drawing.
						g.setColor( underlineColor );
						g.drawLine( scrX, lineY, getCharW(text[i]) + scrX, lineY );
					}

					scrX += getCharW(text[i]);
				}
			}
		}
	}

	//-------------------------------------------------------------------------
	//-------------------------------------------------------------------------
	//-------------------------------------------------------------------------

	/**
	 * Builds the font image for a palette with the given color.
	 * @param pal The palette being changed.
	 * @param colorIndex The affected color index (unused)
	 * @param newColor The color of the font in this palette
	 * @return Always true.
	 */
	public boolean changePalette( int pal, int colorIndex, int newColor )
	{
		// Swaps the shared viewer, so later width and position lookups use the last palette built.
		// pal is not range-checked: a value outside 0..9 throws.
		viewer = font.getViewer(newColor);
                fonts[pal] = viewer.image;
                return true;
	}

	private void makeCRCTable()
	{
		crcTable = new long[256];

		long c = 0;
		for (int n = 0; n < 256; n++) {
			c = n;
			for (int k = 0; k < 8; k++) {
				if ( (1&c) != 0 )
					c = 0xedb88320L ^ (c >> 1);
				else
					c = c >> 1;
			}
			crcTable[n] = c;
		}
	}

	private long[] crcTable;

	private byte[] getCRC( byte[] buf, int offset, int len )
	{
		if ( crcTable == null )
			makeCRCTable();

		int L = offset + len;
		long c = 0xffffffffL;
		for ( int i = offset; i < L; i++ )
			c = crcTable[(int) ((buf[i] ^ c) & 0xff)] ^ (c >> 8);
		c = c ^ 0xffffffffL;

		byte[] crc = new byte[8];

		crc[0] = (byte)(c >> (8 * (8-1)) & 0xff);
		crc[1] = (byte)(c >> (8 * (7-1)) & 0xff);
		crc[2] = (byte)(c >> (8 * (6-1)) & 0xff);
		crc[3] = (byte)(c >> (8 * (5-1)) & 0xff);

		crc[4] = (byte)(c >> (8 * (4-1)) & 0xff);
		crc[5] = (byte)(c >> (8 * (3-1)) & 0xff);
		crc[6] = (byte)(c >> (8 * (2-1)) & 0xff);
		crc[7] = (byte)(c >> (8 * (1-1)) & 0xff);

		return crc;
	}

	public void freePaletteData()
	{
		if ( fontsRawData != null )
		{
			for ( int i = 0; i < fontsRawData.length; i++ )
				fontsRawData[i] = null;
			fontsRawData = null;
		}
		crcTable = null;
		// Only a hint to the VM to reclaim the dropped buffers.
		System.gc();
	}

    public void loadPalettes() {
        
    // Palette i is built from the i-th parsed color, and the first one overwrites the image set up
    // by the constructor. More than MAX_PALETTES colors throws.
    for (int i = 0; i < palettes[id].length; i++) {
        changePalette(i, 0, palettes[id][i]);
    }
        
        freePaletteData();
    }

}
