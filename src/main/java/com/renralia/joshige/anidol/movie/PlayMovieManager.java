/*
 * Starts the movie player activity and passes the movie path, the controller and loading-dialog
 * visibility, and the nonmember flag as extras. Both public entry points go through one private
 * method.
 */
package com.renralia.joshige.anidol.movie;

import android.content.Context;
import android.content.Intent;

import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.MoviePlayerActivity;
import com.renralia.joshige.anidol.R;

public class PlayMovieManager {

	private Context context;
	private boolean launchNonmember;
	
	public PlayMovieManager(Context context, boolean launchNonmember) {
		this.context = context;
		this.launchNonmember = launchNonmember;
	}

	public void playMovie(final int movieId, boolean visibleController) {
		// Builds the path by appending the numeric id to the configured movie path prefix; this
		// route never shows the loading dialog.
		String moviePath = App.getInstance().getString(R.string.movie_path) + String.valueOf(movieId);
		playMovie(moviePath, visibleController, false);
	}

	public void playMoviewWithSpinner(final String rawPath, boolean visibleController) {
		playMovie(rawPath, visibleController, true);
	}
	
	private void playMovie(final String rawPath, boolean visibleController, boolean visibleLoadingDialog) {
		Intent intent = new Intent(context, MoviePlayerActivity.class);
		intent.putExtra("movie_path", rawPath);
		intent.putExtra("visible_controller", visibleController);
		intent.putExtra("visible_dialog", visibleLoadingDialog);
		intent.putExtra("launch_nonmember", this.launchNonmember);
		// For member launches the activity starts in a new task, which a non-Activity context
		// requires; nonmember launches start it without that flag.
		if (!this.launchNonmember) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

}
