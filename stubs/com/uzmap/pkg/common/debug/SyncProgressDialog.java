// Stand-in for the APICloud engine's dialog that shows the IDE's sync progress.
package com.uzmap.pkg.common.debug;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SyncProgressDialog extends Dialog {

	private TextView info;
	private ProgressBar bar;

	public SyncProgressDialog(Context context) {
		super(context);
	}

	public void init() {
		setTitle("同步中");
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		info = new TextView(getContext());
		info.setId(android.R.id.message);
		bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
		bar.setId(android.R.id.progress);
		layout.addView(info);
		layout.addView(bar);
		setContentView(layout);
	}

	public void update(String text, int progress, int conId) {
		info.setText(text);
		bar.setProgress(progress);
	}
}
