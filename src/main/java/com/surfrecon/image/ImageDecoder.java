/*
 * Turns a record's body stream into an image through ImageIO, which leaves the stream open.
 */
package com.surfrecon.image;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Decodes a cached picture.
 */
public class ImageDecoder {

	/**
	 * @return the picture, or null where ImageIO knows no reader for it
	 */
	public static BufferedImage decode(InputStream in) throws IOException {
		return ImageIO.read(in);
	}
}
