/*
 * Fills the screen's content area with the album detail fragment, adding it only on a fresh start
 * because a restored state brings the fragment back by itself.
 */
package cn.m15.demo.wpalbum.activity;

import android.os.Bundle;

import cn.m15.demo.wpalbum.fragment.WpAlbumDetailFragment;

/**
 * The wallpaper album screen.
 */
public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new WpAlbumDetailFragment()).commit();
		}
	}
}
