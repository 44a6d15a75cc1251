/*
 * A view that paints itself white and always measures 30 by 2000 pixels, whatever its parent asks
 * for. Its click listener only logs, and its drag listener returns false, so it turns down drag
 * events.
 */
package com.example.android.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;

public class Space extends View
{

	public Space(Context context)
	{
		super(context);
		Log.e("SPACE", "Setup");
		setup();
	}

	public Space(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setup();
	}

	public Space(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setup();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(Color.WHITE);
	}
	int index;

	public void setup()
	{
		this.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Log.e("Space", "SPACE CLICK");
			}
		});

		this.setOnDragListener(new OnDragListener()
		{
			@Override
			public boolean onDrag(View arg0, DragEvent arg1)
			{
				return false;
			}
		});

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		Androse.display.getHeight();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Called after super so this fixed size replaces the one super worked out.
		setMeasuredDimension(30, 2000);
	}

}
