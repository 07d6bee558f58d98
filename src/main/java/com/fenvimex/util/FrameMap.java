/*
 * Holds a fixed table of fourteen entries, each with four integers X, Y, W and H. Each entry is
 * paired by index with a drawable resource id in frameID, so mapValues[i] belongs to frameID[i].
 * The constructor fills both arrays, and a frame added to one array must go at the same index in
 * the other.
 */
package com.fenvimex.util;

import com.fenvimex.R;

public class FrameMap
{
	/**
	 * Plain mutable holder; all four fields are 0 until the constructor sets them.
	 */
	public static class MapValues
	{
		public int X = 0;
		public int Y = 0;
		public int W = 0;
		public int H = 0;
	}

	/**
	 * Sizes both arrays, so valid indices run from 0 to 13.
	 */
	final int TOTAL_FRAMES = 14;
	/**
	 * Public and mutable, so callers can change the table. Each FrameMap builds its own arrays.
	 */
	public MapValues[] 	mapValues = null;	
	public int[] 		frameID;	// Map values to resource

	public FrameMap()
	{
		mapValues = new MapValues[TOTAL_FRAMES];
		
		// Every slot is given an object first, so the field assignments below never reach a null
		// element.
		for (int idx = 0; idx < TOTAL_FRAMES; idx ++)
		{
			mapValues[idx] = new MapValues();
		}
		
		mapValues[0].X = 108;
		mapValues[0].Y = 128;
		mapValues[0].W = 283;
		mapValues[0].H = 206;		
		
		mapValues[1].X = 43;
		mapValues[1].Y = 61;
		mapValues[1].W = 389;
		mapValues[1].H = 294;
		
		mapValues[2].X = 71;
		mapValues[2].Y = 73;
		mapValues[2].W = 355;
		mapValues[2].H = 260;		

		mapValues[3].X = 98;
		mapValues[3].Y = 86;
		mapValues[3].W = 317;
		mapValues[3].H = 256;			
		
		mapValues[4].X = 86;
		mapValues[4].Y = 96;
		mapValues[4].W = 336;
		mapValues[4].H = 225;

		mapValues[5].X = 65;
		mapValues[5].Y = 66;
		mapValues[5].W = 369;
		mapValues[5].H = 368;
		
		mapValues[6].X = 245;
		mapValues[6].Y = 48;
		mapValues[6].W = 288;
		mapValues[6].H = 302;

		mapValues[7].X = 24;
		mapValues[7].Y = 94;
		mapValues[7].W = 332;
		mapValues[7].H = 443;
		
		mapValues[8].X = 218;
		mapValues[8].Y = 12;
		mapValues[8].W = 336;
		mapValues[8].H = 356;

		mapValues[9].X = 60;
		mapValues[9].Y = 62;
		mapValues[9].W = 425;
		mapValues[9].H = 310;
		
		mapValues[10].X = 95;
		mapValues[10].Y = 185;
		mapValues[10].W = 230;
		mapValues[10].H = 237;

		mapValues[11].X = 65;
		mapValues[11].Y = 48;
		mapValues[11].W = 329;
		mapValues[11].H = 273;
		
		mapValues[12].X = 56;
		mapValues[12].Y = 71;
		mapValues[12].W = 370;
		mapValues[12].H = 270;

		mapValues[13].X = 98;
		mapValues[13].Y = 70;
		mapValues[13].W = 301;
		mapValues[13].H = 123;

		// NOTE: the file names must be in order
		frameID = new int[TOTAL_FRAMES];
		frameID[0]  = R.drawable.frame_one;
		frameID[1]	= R.drawable.frame_two;
		frameID[2]	= R.drawable.frame_three;
		frameID[3]	= R.drawable.frame_four;
		frameID[4]	= R.drawable.frame_five;
		frameID[5]	= R.drawable.frame_six;	
		frameID[6]	= R.drawable.frame_seven;
		frameID[7]	= R.drawable.frame_eight;
		frameID[8]	= R.drawable.frame_nine;
		frameID[9]	= R.drawable.frame_ten;
		frameID[10]	= R.drawable.frame_eleven;
		frameID[11]	= R.drawable.frame_twelve;	
		frameID[12]	= R.drawable.frame_thirteen;
		frameID[13]	= R.drawable.frame_forteen;
	}	
}
