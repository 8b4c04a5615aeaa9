/*
 * Decodes a bitmap with ImageIO and serves it as an ImageProducer, optionally filtered so that one
 * colour becomes fully transparent; readFrom must succeed before getData is called.
 */
package renvaza.util;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

//
// Class BmpReader
//
// read a windows bitmap from a stream; with modifyTransparent set, the pixels of the
// transparent colour become fully transparent
//

public class BmpReader
{
	public static boolean ignoreFlag=false;
	public static int errorCode=0;

	private boolean modifyTransparent;
	private Color transparent;
	private BufferedImage image;

	public BmpReader(boolean modifyTransparent,Color transparent)
	{
		this.modifyTransparent=modifyTransparent;
		this.transparent=transparent;
	}

	public void readFrom(InputStream in) throws IOException
	{
		image=ImageIO.read(in);
		// ImageIO.read gives null when no installed reader recognises the data.
		if (image==null)
		{
			errorCode=1;
			throw new IOException("No bitmap");
		}
	}

	public ImageProducer getData()
	{
		if (!modifyTransparent || transparent==null)
			return image.getSource();

		// Alpha is masked off on both sides, so only red, green and blue must match.
		final int rgb=transparent.getRGB()&0xFFFFFF;

		return new FilteredImageSource(image.getSource(),new RGBImageFilter()
		{
			{
				// filterRGB ignores the position, so palette entries can be filtered instead of
				// each pixel.
				canFilterIndexColorModel=true;
			}

			public int filterRGB(int x,int y,int argb)
			{
				return (argb&0xFFFFFF)==rgb ? 0 : argb;
			}
		});
	}
}
