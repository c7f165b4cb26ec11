/*
 * Wraps a seek bar and a program-guide ruler inside a horizontal scroll view, inflated from one
 * layout. Callers feed guide entries to the ruler, set progress values and a listener on the seek
 * bar, and can request a delayed scroll position.
 */
package com.dianping.movieheaven.view.radioseekbar;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.dianping.movieheaven.R;
import com.dianping.movieheaven.model.TvEpg;
import com.dalvolor.utils.ViewUtil;

import java.util.List;

public class EpgSeekbar extends RelativeLayout
{
	private Context				context;
	private Handler				handler	= new Handler();
	private HorizontalScrollView	scrollView;
	private SeekBar				 seekBar;
	private RadioSeekRuler		  ruler;

	public EpgSeekbar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	public void setEpgs(List<TvEpg> epgs)
	{
		ruler.setEpgs(epgs);
	}

	private void initView(Context context)
	{
		this.context = context;
		// Inflating with this as root attaches the layout here, so the lookups below search this
		// view; every setter depends on these fields being set here.
		View view = inflate(context, R.layout.tvlive_view_player_epgseek, this);

		scrollView = (HorizontalScrollView) view
				.findViewById(R.id.seekbar_scrollView);
		seekBar = (SeekBar) view.findViewById(R.id.seekbar_time);
		ruler = (RadioSeekRuler) view.findViewById(R.id.seek_time_ruler);
	}

	public void setOnSeekBarListener(SeekBar.OnSeekBarChangeListener listener)
	{
		seekBar.setOnSeekBarChangeListener(listener);
	}

	public void setScrollViewPos(int position)
	{
		// The position is taken in dp and converted to pixels before scrolling.
		final int px = ViewUtil.dp2px(context, position);
		// Each call posts its own scroll 500 ms later, so with repeated calls the last one posted
		// wins.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				scrollView.setScrollX(px);
			}
		}, 500);
	}

	public void setProgress(int progress)
	{
		seekBar.setProgress(progress);
	}

	public void setSecondaryProgress(int progress)
	{
		seekBar.setSecondaryProgress(progress);
	}
}
