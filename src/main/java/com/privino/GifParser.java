/*
 * Decodes GIF data one image at a time. On first use getFrame reads the header and screen
 * descriptor; after that it walks the blocks, records transparency from graphic control extensions
 * and LZW-decodes each image into an RGB_565 bitmap. A shared byte cursor (dataPos) and a scratch
 * buffer that every read overwrites carry state between calls, so frames can only be requested in
 * increasing order. readBits feeds decodeFrame variable-width codes pulled from length-prefixed
 * sub-blocks. After release the parser must not be used.
 */
package com.privino;

import android.graphics.Bitmap;

class GifParser {
	/**
	 * Holds the bytes of the last readBytes call, always starting at index 0; 280 fits a 255-byte
	 * sub-block and the 9-byte descriptor.
	 */
	private int buffer[];
	int dataLength;
	int dataPos;
	private int blockBytesLeft;
	private int blockPos;
	/**
	 * Bits not yet consumed, lowest first; bitCount says how many are valid.
	 */
	private long bitBuffer;
	private int bitCount;
	private boolean endOfData;
	private int colorTableSize;
	private boolean hasGlobalColorTable;
	private int globalColorTable[];
	private int frameWidth;
	private int frameHeight;
	private int localColorTableSize;
	private boolean hasLocalColorTable;
	private boolean interlaced;
	private int localColorTable[];
	private int transparentIndex;
	/**
	 * Start row and row step for each of the four interlace passes, indexed by pass.
	 */
	private static final int interlaceOffsets[] = { 0, 4, 2, 1 };
	private static final int interlaceSteps[] = { 8, 8, 4, 2 };
	int currentFrame;
	private int decodedFrames;
	byte data[];
	int currentColor;
	int runLength;
	int runStart;

	public GifParser(byte imageData[])
	{
		colorTableSize = 0;
		hasGlobalColorTable = false;
		globalColorTable = null;
		frameWidth = 0;
		frameHeight = 0;
		localColorTableSize = 0;
		hasLocalColorTable = false;
		interlaced = false;
		localColorTable = null;
		blockBytesLeft = 0;
		bitCount = 0;
		currentFrame = 0;
		// -1 means the header has not been read; afterwards it is the index of the last image
		// decoded.
		decodedFrames = -1;
		buffer = new int[280];
		transparentIndex = -1;
		data = imageData;
		dataLength = data.length;
		dataPos = 0;
	}

	/**
	 * Reads one length byte, then that many bytes into buffer; returns the length, 0 for a block
	 * terminator, or -1 if the data runs out.
	 */
	private int readBlockSize()
	{
		int length = -1;
		if(!readBytes(1))
			length = -1;
		else
		{
			length = buffer[0];
			if(length != 0 && !readBytes(length))
				length = -1;
		}
		return length;
	}

	/**
	 * Returns the next count bits, least significant first, and refills from the next sub-block
	 * when the current one is used up. E.g. byte 0xAC with count 3 returns 4 and keeps 0x15 with 5
	 * bits left. A zero-length or missing sub-block sets endOfData; after that, a call that needs
	 * more bits returns -1.
	 */
	private int readBits(int count)
	{
		for(; bitCount < count; bitCount += 8)
		{
			if(endOfData)
				return -1;
			if(blockBytesLeft == 0)
			{
				blockBytesLeft = readBlockSize();
				blockPos = 0;
				if(blockBytesLeft <= 0)
				{
					endOfData = true;
					break;
				}
			}
			bitBuffer += buffer[blockPos] << bitCount;
			blockPos++;
			blockBytesLeft--;
		}

		int result = (int)bitBuffer & (1 << count) - 1;
		bitBuffer >>= count;
		bitCount -= count;
		return result;
	}

	/**
	 * Combines two little-endian bytes, e.g. 0x40 and 0x01 give 320.
	 */
	private static final int makeWord(int b0, int b1)
	{
		return b1 << 8 | b0;
	}

	/**
	 * All or nothing: either copies n bytes into buffer as values 0-255 and advances dataPos, or
	 * reads nothing and returns false when fewer than n remain. n must not exceed 280.
	 */
	private boolean readBytes(int n){
		if(dataPos + n <= dataLength){
			for(int i = 0; i < n; i++){
				int val = data[dataPos + i];
				if(val < 0)
					val += 256;
				buffer[i] = val;
			}

			dataPos += n;
			return true;
		} else {
			return false;
		}
	}

	private static final boolean hasFlag(int value, int flag)
	{
		return (value & flag) == flag;
	}

	private boolean readColorTable(int colors, boolean global)
	{
		int table[] = new int[colors];
		int tableIndex = 0;
		do
		{
			if(tableIndex >= colors)
				break;
			if(!readBytes(3))
				return false;
			// Packs each RGB triple as an opaque ARGB int 0xFFRRGGBB.
			table[tableIndex] = buffer[0] << 16 | buffer[1] << 8 | buffer[2] | 0xff000000;
			tableIndex++;
		} while(true);
		if(global)
			globalColorTable = table;
		else
			localColorTable = table;
		return true;
	}

	/* LZW解码一帧图像 */
	private Bitmap decodeFrame()
	{
		int width = frameWidth;
		int height = frameHeight;
		// The code tables hold 4096 entries because GIF codes are at most 12 bits; pixelStack
		// holds one code's string, which is pushed in reverse.
		int prefixTable[] = new int[4096];
		int suffixTable[] = new int[4096];
		int pixelStack[] = new int[8192];
		if(!readBytes(1))
			return null;
		int initialCodeSize = buffer[0];
		int pixels[] = new int[frameWidth * frameHeight];
		int frameColorTable[] = globalColorTable;
		if(hasLocalColorTable)
			frameColorTable = localColorTable;
		if(transparentIndex >= 0)
		{
			// a copy, so the shared global table keeps its colour for later frames
			frameColorTable = frameColorTable.clone();
			frameColorTable[transparentIndex] = 0xffffff;
		}
		// E.g. a minimum code size of 8 gives clear code 256, end code 257, first free code 258
		// and 9-bit codes.
		int clearCode = 1 << initialCodeSize;
		int endOfInformation = clearCode + 1;
		int codeSize = initialCodeSize + 1;
		int firstCode = clearCode + 2;
		// Holds the previous code, or -1 right after a clear, when the next code is emitted as-is
		// and adds no table entry.
		int nextPrevColorIndex = -1;
		for(int j = 0; j < clearCode; j++)
		{
			suffixTable[j] = j;
		}

		resetState();
		int yPos = 0;
		int pass = 0;
		int frameColor = -1;
		int pixelStackPos = 0;
		for(int row = 0; row < height; row++)
		{
			int currentCodesCount = 0;
			while(currentCodesCount < width)
			{
				if(pixelStackPos == 0)
				{
					int currentCode = readBits(codeSize);
					// Exhausted data, the end code or a code beyond the next free slot ends the
					// frame early; rows not reached stay 0.
					if(currentCode < 0)
						return Bitmap.createBitmap(pixels, frameWidth, frameHeight, Bitmap.Config.RGB_565);
					if(currentCode > firstCode || currentCode == endOfInformation)
						return Bitmap.createBitmap(pixels, frameWidth, frameHeight, Bitmap.Config.RGB_565);
					if(currentCode == clearCode)
					{
						firstCode = clearCode + 2;
						codeSize = initialCodeSize + 1;
						nextPrevColorIndex = -1;
						continue;
					}
					if(nextPrevColorIndex == -1)
					{
						pixelStack[pixelStackPos] = suffixTable[currentCode];
						pixelStackPos++;
						nextPrevColorIndex = currentCode;
						frameColor = currentCode;
						continue;
					}
					int input;
					// A code equal to the next free slot is not in the table yet. Its string is
					// the previous string plus that string's first colour, so that colour is
					// pushed first and the previous code is expanded.
					if(currentCode == firstCode)
					{
						pixelStack[pixelStackPos] = frameColor;
						input = nextPrevColorIndex;
						pixelStackPos++;
					} else
					{
						input = currentCode;
					}
					// Follows the prefix chain, pushing suffix colours until a root code is
					// reached; the root's colour is the string's first colour.
					for(; input > clearCode; pixelStackPos++)
					{
						pixelStack[pixelStackPos] = suffixTable[input];
						input = prefixTable[input];
					}

					frameColor = suffixTable[input];
					// The table is full at 4096 entries, so the frame ends here.
					if(firstCode >= 4096)
						return Bitmap.createBitmap(pixels, frameWidth, frameHeight, Bitmap.Config.RGB_565);
					pixelStack[pixelStackPos] = frameColor;
					// The new entry is the previous code's string followed by this string's first
					// colour.
					prefixTable[firstCode] = nextPrevColorIndex;
					suffixTable[firstCode] = frameColor;
					firstCode++;
					// Codes widen once the next free code needs another bit, e.g. reaching 512
					// with 9-bit codes switches to 10 bits, up to 12.
					if(firstCode >= 1 << codeSize && firstCode < 4096)
						codeSize++;
					nextPrevColorIndex = currentCode;
					pixelStackPos++;
				}
				// Pops in reverse of push order, so a string's colours come out first to last.
				pixelStackPos--;
				int pixelColor = pixelStack[pixelStackPos];
				if(pixelColor < 0)
					return Bitmap.createBitmap(pixels, frameWidth, frameHeight, Bitmap.Config.RGB_565);
				// Pixels are written in runs: a run grows while the colour repeats and is flushed
				// when the colour changes or at the row's last column. E.g. colours A A B in a
				// 3-wide row write columns 0-1 as A, then column 2 as B.
				if(currentCodesCount == 0){
					runLength = 0;
					currentColor = frameColorTable[pixelColor];
					runStart = 0;
					if(currentCodesCount == width - 1)
						pixels[yPos * frameWidth] = currentColor;
				} else {
					if(currentColor != frameColorTable[pixelColor]){
						for(int x = runStart; x <= runStart + runLength; x++)
							pixels[yPos * frameWidth + x] = currentColor;

						runLength = 0;
						currentColor = frameColorTable[pixelColor];
						runStart = currentCodesCount;
						if(currentCodesCount == width - 1)
							pixels[yPos * frameWidth + currentCodesCount] = frameColorTable[pixelColor];
					} else {
						runLength++;
						if(currentCodesCount == width - 1){
							for(int x = runStart; x <= runStart + runLength; x++)
								pixels[yPos * frameWidth + x] = currentColor;
						}
					}
				}
				currentCodesCount++;
			}
			if(interlaced)
			{
				// Each pass moves down by its step; once past the bottom, the next pass starts at
				// its offset. For height 10 the rows come out as 0,8,4,2,6,1,3,5,7,9.
				for(yPos = interlaceSteps[pass] + yPos; yPos >= height; yPos = interlaceOffsets[pass])
				{
					pass++;
					if(pass > 3)
						return Bitmap.createBitmap(pixels, frameWidth, frameHeight, Bitmap.Config.RGB_565);
				}
			} else
			{
				yPos++;
			}
		}
		return Bitmap.createBitmap(pixels, frameWidth, frameHeight, Bitmap.Config.RGB_565);
	}

	private boolean readSignature()
	{
	if(!readBytes(6))
	    return false;
	// Accepts only the ASCII signatures GIF87a and GIF89a.
	return buffer[0] == 71 && buffer[1] == 73 && buffer[2] == 70 && buffer[3] == 56 && (buffer[4] == 55 || buffer[4] == 57) && buffer[5] == 97;
	}

	private void resetState()
	{
		bitCount = 0;
		blockBytesLeft = 0;
		bitBuffer = 0L;
		endOfData = false;
		blockPos = -1;
	}

	private boolean readLogicalScreen()
	{
		if(!readBytes(7))
			return false;
		int packedFields = buffer[4];
		// The low 3 packed bits n give 2 << n entries, e.g. n = 7 gives 256; bit 0x80 says a
		// global table follows.
		colorTableSize = 2 << (packedFields & 7);
		hasGlobalColorTable = hasFlag(packedFields, 128);
		globalColorTable = null;
		if(hasGlobalColorTable && !readColorTable(colorTableSize, true))
			return false;
		return true;
	}

	private boolean readImageDescriptor()
	{
		if(!readBytes(9))
			return false;
		// Width and height follow the image's left and top words; packed bit 0x80 flags a local
		// table and 0x40 flags interlacing.
		frameWidth = makeWord(buffer[4], buffer[5]);
		frameHeight = makeWord(buffer[6], buffer[7]);
		int packedFields = buffer[8];
		hasLocalColorTable = hasFlag(packedFields, 128);
		localColorTableSize = 2 << (packedFields & 7);
		interlaced = hasFlag(packedFields, 64);
		localColorTable = null;
		if(hasLocalColorTable && !readColorTable(localColorTableSize, false))
			return false;
		return true;
	}

	private boolean readExtension()
	{
		if(!readBytes(1))
			return false;
		// Only label 249, a graphic control extension, is read. Every extension's remaining
		// sub-blocks are then skipped up to the zero-length terminator or the end of data.
		switch(buffer[0])
		{
	   		default:
		      	break;
	
		    case 249:
		    	if(readBlockSize() < 0)
		    		return true;
		    	// In the control block, bit 0 of byte 0 flags transparency and byte 3 is the
		    	// transparent colour index.
		    	int flags = buffer[0];
		    	if((flags & 1) != 0)
		    		transparentIndex = buffer[3];
		    	else
		    		transparentIndex = -1;
		    	break;
		}
		while(readBlockSize() > 0);
		return true;
	}

	public Bitmap getNextFrame()
	{
		return getFrame(currentFrame);
	}

	public Bitmap getFrame(int frameNr)
	{
		// Frames can only be read forward, so asking for one already passed returns null; the
		// header is read only before the first image.
		if(frameNr <= decodedFrames){
			return null;
		}
		if(decodedFrames < 0)
		{
			if(!readSignature())
				return null;
			if(!readLogicalScreen())
				return null;
		}
		do
		{
			// Block bytes: 59 ends the data, 33 starts an extension and 44 starts an image; any
			// other byte is skipped.
			if(!readBytes(1))
				return null;
			int blockType = buffer[0];
			if(blockType == 59)
				return null;
			if(blockType == 33 && !readExtension())
				return null;
			if(blockType == 44)
			{
				if(!readImageDescriptor())
					return null;
				Bitmap frame = decodeFrame();
				transparentIndex = -1; // a control extension applies to the one image after it
				decodedFrames++;
				// Images before frameNr are decoded and dropped. E.g. the first call with frame 0
				// returns the first image, as decodedFrames goes from -1 to 0.
				if(decodedFrames >= frameNr)
					return frame;
			}
		} while(true);
	}

	public void advanceFrame()
	{
		currentFrame++;
	}

	public boolean hasMoreFrames()
	{
		return dataLength - dataPos >= 16;
	}

	public void release()
	{
		// Drops the data and colour tables, so later reads cannot work.
		data = null;
		buffer = null;
		globalColorTable = null;
		localColorTable = null;
	}
}
