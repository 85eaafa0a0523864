/*
 * Decodes GIF bytes into an ordered list of bitmaps through GifParser, then cycles through them as
 * a looping animation: nextFrame moves an index that getCurrentFrame reads.
 */
package com.privino;

import android.graphics.Bitmap;

import java.util.Vector;

public class AnimatedGif {
	private Vector frames;
	private int frameIndex;

	public AnimatedGif() {
		frames = new Vector(1);
		frameIndex = 0;
	}

	public static AnimatedGif decode(byte[] imageData)
	{
		try
		{
			AnimatedGif animation = new AnimatedGif();
			GifParser parser = new GifParser(imageData);
			// Decoding stops once fewer than 16 unread bytes remain. A frame that throws also ends
			// it, but the frames already added are kept, and null frames are skipped.
			while(parser.hasMoreFrames())
			{
				try
				{
					Bitmap frame = parser.getNextFrame();
					if(animation != null && frame != null)
						animation.addFrame(frame);
				}
				catch(Exception e)
				{
					break;
				}
				parser.advanceFrame();
			}
			parser.release();
			return animation;
		}
		catch(Exception ex){
			return null;
		}
	}

	public int getFrameCount()
	{
		return frames.size();
	}

	public Bitmap getCurrentFrame(){
		if(getFrameCount() == 0){
			return null;
		} else {
			return (Bitmap)frames.elementAt(frameIndex);
		}
	}

	public void nextFrame(){
		// After the last frame the index wraps to 0, e.g. with 3 frames it goes 0, 1, 2, 0.
		if(frameIndex + 1 < getFrameCount())
			frameIndex++;
		else
			frameIndex = 0;
	}

	public void addFrame(Bitmap newFrame)
	{
		frames.addElement(newFrame);
	}
}
