import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Provides a simple text drawing routine.
public final class BitmapFont {

	
//	#########################################################################
//	Members
	
 	/** Width values for supported upper case letters */
	private int upperWidths[];
	
	/** X offset values for supported upper case letters */
	private int upperOffsets[];

	/** Width values for supported lower case letters */
	private int lowerWidths[];
	
	/** X offset values for supported lower case letters */
	private int lowerOffsets[];

	/** Width values for supported digits */
	private int digitWidths[];
	
	/** X offset values for supported digits */
	private int digitOffsets[];

	/** Width values for supported symbols */
	private int symbolWidths[];
	
	/** X offset values for supported symbols */
	private int symbolOffsets[];
	
	/** Bitmap to use */
	private javax.microedition.lcdui.Image image;
	
	/** Character height */
	private int charHeight;

	/** Spacing between characters */
	private int spacing = 1;

	/** Spacing between words */
	private int spaceWidth = 4;

	
//	#########################################################################
//	Constructor
	/**
	 * Creates a new font.
	 *
	 * @param fileName - Name of the bitmap font image and data file, without 
	 *		the .png and .dat extensions (eg. "/font", for "/font.png" and 
	 *		"/font.dat").
	 */
	public BitmapFont (String fileName) {

		// Generate image file name
		String imageFileName = fileName + ".png";
		if (!imageFileName.startsWith("/")) {
			imageFileName = "/" + imageFileName;
		} 

		
		// Generate data file file name
		String dataFileName = fileName + ".dat";
		if (!dataFileName.startsWith("/")) {
			dataFileName = "/" + dataFileName;
		} 

		loadFont(imageFileName, dataFileName);

	}


	
//	#########################################################################
//	Private Methods
	/**
	 * Initializes the bitmap font.
	 *
	 * @param imageFileName - Bitmap image file to load.
	 * @param dataFileName - Data file with the character widths, one line per
	 *		character row, values separated by commas.
	 */
	private void loadFont(String imageFileName, String dataFileName) {
		
		// Load the bitmap image
		try {
			this.image = javax.microedition.lcdui.Image.createImage(imageFileName);
		}
		catch (Exception e) {
			e.printStackTrace(); 
		}
		
		
		// The test for the alphabet looks like this:
		// ABCDEFGHIJKLMNOPQRSTUVWXYZ[\]^_`
		// abcdefghijklmnopqrstuvwxyz{|}~
		// 0123456789:;<=>?@
		// !"#$%&'()*+,-./
		// The character height is defined as the test string, less the new lines,
		// divided by 4.
		this.charHeight = (this.image.getHeight() - 3) >> 2;
		
		
		// Split the data into strings based on the newline
		Vector lineStrings = splitString("\n", readResource(dataFileName));
		
		// Split each line into values using commas
		Vector upperString = splitString(",", (String)lineStrings.elementAt(0));
		Vector lowerString = splitString(",", (String)lineStrings.elementAt(1));
		Vector digitString = splitString(",", (String)lineStrings.elementAt(2));
		Vector symbolString = splitString(",", (String)lineStrings.elementAt(3));
		
		// Initialize the integer arrays
		this.upperWidths = new int[upperString.size()];
		this.upperOffsets = new int[this.upperWidths.length];
		this.lowerWidths = new int[lowerString.size()];
		this.lowerOffsets = new int[this.lowerWidths.length];
		this.digitWidths = new int[digitString.size()];
		this.digitOffsets = new int[this.digitWidths.length];
		this.symbolWidths = new int[symbolString.size()];
		this.symbolOffsets = new int[this.symbolWidths.length];
		
		// Convert the strings into integers
		int index; 
		int offset; 
		
		// Upper case
		index = 0; 
		offset = 0; 
		for (Enumeration values = upperString.elements(); values.hasMoreElements();) {
			this.upperWidths[index] = Integer.parseInt((String)values.nextElement());
			this.upperOffsets[index] = offset; 
			offset += this.upperWidths[index]+1; 
			index++; 
		}
		
		// Lower case
		index = 0; 
		offset = 0; 
		for (Enumeration values = lowerString.elements(); values.hasMoreElements();) {
			this.lowerWidths[index] = Integer.parseInt((String)values.nextElement());
			this.lowerOffsets[index] = offset; 
			offset += this.lowerWidths[index]+1; 
			index++; 
		}
		
		// Digits
		index = 0; 
		offset = 0; 
		for (Enumeration values = digitString.elements(); values.hasMoreElements();) {
			this.digitWidths[index] = Integer.parseInt((String)values.nextElement());
			this.digitOffsets[index] = offset; 
			offset += this.digitWidths[index]+1; 
			index++; 
		}
		
		// Symbols
		index = 0; 
		offset = 0; 
		for (Enumeration values = symbolString.elements(); values.hasMoreElements();) {
			this.symbolWidths[index] = Integer.parseInt((String)values.nextElement());
			this.symbolOffsets[index] = offset; 
			offset += this.symbolWidths[index]+1; 
			index++; 
		}
			
		
		// Free some memory
		System.gc();
		
	}


	
//	#########################################################################
//	Public Methods
	/**
	 * Draws the specified string, in the specified font, on screen.
	 * 
	 * @param g The graphics context to draw on.
	 * @param string The string to draw.
	 * @param x The screen x position to draw from, in pixels.
	 * @param y The screen y position to draw from, in pixels.
	 */
	public final void drawString(Graphics g, String string, int x, int y) {

		// Store the current clip rectangle
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();


		// Draw the characters one at a time
		int value;
		int offsetX = 0; 
		char[] charArray = string.toCharArray();
		for (int index=0; index<charArray.length; index++) {
			// Get the character
			value = charArray[index];
			
			
			// Draw the character
			if (value>=65 && value<=96) { 			// Upper case

				// Convert the value to the upper case image space
				value -= 65;
				
				// Clip the pixels to be draw, so that they don't overwrite any background 
				g.setClip(x+offsetX, y, this.upperWidths[value], this.charHeight);
				
				// Draw the image
				g.drawImage(
					this.image,
					x-this.upperOffsets[value]+offsetX, y,
					Graphics.TOP | Graphics.LEFT);
					
				// Update the x offset, ready for the next character
				offsetX += this.upperWidths[value] + this.spacing;
			}
				
			else if (value>=97 && value<=126) { 	// Lower case
				
				value -= 97; 
				g.setClip(x+offsetX, y, this.lowerWidths[value], this.charHeight);
				g.drawImage(
					this.image,
					x-this.lowerOffsets[value]+offsetX, y - this.charHeight-1,
					Graphics.TOP | Graphics.LEFT);
				offsetX += this.lowerWidths[value] + this.spacing;
			}
				
			else if (value>=48 && value<=64) { 		// Numerals
				
				value -= 48; 
				g.setClip(x+offsetX, y, this.digitWidths[value], this.charHeight);
				g.drawImage(
					this.image,
					x-this.digitOffsets[value]+offsetX, y - (this.charHeight<<1)-2,
					Graphics.TOP | Graphics.LEFT);
				offsetX += this.digitWidths[value] + this.spacing;
			}
				
			else if (value>=33 && value<=47) { 		// Symbols
				
				value -= 33; 
				g.setClip(x+offsetX, y, this.symbolWidths[value], this.charHeight);
				g.drawImage(
					this.image,
					x-this.symbolOffsets[value]+offsetX, y - (this.charHeight<<1)-this.charHeight-3,
					Graphics.TOP | Graphics.LEFT);
				offsetX += this.symbolWidths[value] + this.spacing;
			}
			
			else if (value==32) { 					// Spaces
				offsetX += this.spaceWidth; 
			}
			
			else {									// ?
				System.out.println("Warning: No symbol for " + charArray[index] + " (" + value + ")");
			}

			
		}
		
		
		// Restore the previous clipping rectangle
		g.setClip(clipX, clipY, clipWidth, clipHeight);

	}
	

	/**
	 * Calculates the approximate width, in pixels, of a given word of text
	 * when rendered with this font.
	 *
	 * @param string The word to calculate the width of.
	 *
	 * @return Width of the given word, in pixels.
	 */

	public final int stringWidth (String string) {
		
		// Sum the values of all the characters in the string
		int total = 0;
		int value; 
		char[] charArray = string.toCharArray();
		for (int index=0; index<charArray.length; index++) {
			
			value = charArray[index];
			
			if (value>=65 && value<=96) {			// Upper case
				value -= 65;
				total += this.upperWidths[value] + this.spacing;
			}
				
			else if (value>=97 && value<=126) {		// Lower case
				value -= 97; 
				total += this.lowerWidths[value] + this.spacing;
			}
				
			else if (value>=48 && value<=64) {		// Numerals
				value -= 48; 
				total += this.digitWidths[value] + this.spacing;
			}
				
			else if (value>=33 && value<=47) {		// Symbols
				value -= 33; 
				total += this.symbolWidths[value] + this.spacing;
			}

			else if (value==32) {					// Spaces
				total += this.spaceWidth; 
			}

		}

		return total;
	}


	/**
	 * Returns the height of characters drawn with this font, in pixels.
	 * 
	 * @return Height of characters, in pixels.
	 */
	public final int getHeight() {
		return this.charHeight;
	}
	

	/**
	 * Sets the spacing, in pixels, between characters.
	 * 
	 * @param spacing The spacing between characters.
	 */
	public final void setSpacing(int spacing) {
		this.spacing = spacing;
	}




	
//	#########################################################################
//	Helper Methods
	/** 
	 * Reads text data from an external resource.  Basically no more than a front
     * end to the MicroEd method that reads binary data.
	 *
	 * @param resourceName Fully qualified path to the resource being read.
	 *
	 * @return String containing the contents of the resource.
	 */
	private String readResource(String resourceName) {
		// Initialize a byte array used for reading data into memory, an instance
		// of the StringBuffer class used for building the resource data string.
		byte[] data           = null;
		StringBuffer resource  = new StringBuffer();
		
		// Open an input stream for capturing the contents of the resource.
		InputStream inputStream = null;
        
		// Read the contents of the resource.
		try {
			// Create an input stream.
			if ((inputStream = getClass().getResourceAsStream(resourceName)) != null) {
				// Read the resource data into memory.
				int value = 0;
				while ((value = inputStream.read()) != -1) {
					// Add the character to the resource data buffer.
					resource.append((char)value);
				}               
				// Close the input stream.
				inputStream.close();
			}
		} catch (Exception e) {
			// Trap any exceptions that occur.
			e.printStackTrace();
		}
		
		// Convert the string buffer into a string and return it.
		return resource.toString();
	}
	
	
	/**
	 * Splits a string into separate components, using a given delimiter.
	 * 
	 * @param delimiter The delimiter to use for splitting the string.
	 * @param string The string to split.
	 *
	 * @return Vector of string objects containing the substrings.
	 */
	public static final Vector splitString(String delimiter, String string) {
		
		// Create the vector
		Vector returnVector = new Vector();
		
		// Search for the delimiters
		int index = string.trim().length();
		int previousIndex = 0;
		
		
		for (int i=0; i<index; i++) {
			
			// Get the index if the delimiter
			previousIndex = string.indexOf(delimiter);
			
			// Append the string 
			if (previousIndex<0) {
				returnVector.addElement(string);
				break;
			}
			else {
				returnVector.addElement(string.substring(0, previousIndex));
				
				// Truncate the string
				string = string.substring(previousIndex + delimiter.length(), string.length());
			}
			
		}
		
		return returnVector;
		
	}
	


}
