/*
 * Shows the recommendation layout, whose more-themes button opens a store search for more themes.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.sytadex.go.weatherex.systemwidgetskin.classicbalck.cc.R;

/**
 * 应用主题成功后的推荐页
 */
public class RecommendedForYouActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommended_for_you);
		findViewById(R.id.recommended_more_themes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Falls back to a browser when no store app can handle the search.
				ThemeOperations.gotoMoreTheme(RecommendedForYouActivity.this);
			}
		});
	}
}
