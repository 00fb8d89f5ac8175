/*
 * Plays a movie, taken either from a bundled resource chosen by movie_type or from a path, with
 * the controller shown unless visible_controller is given as something other than 1. The
 * constructor registers this instance with WebviewActivity. On a successful start, run does not
 * report completion itself; onCompletedPlayMovie does that later and returns movie_type and path
 * to the page. When neither source is usable, run reports PARAM_ERROR and clears the registration.
 */
package com.renralia.joshige.anidol.webapi;

import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.WebviewActivity;
import com.renralia.joshige.anidol.delegate.ServiceControlDelegate;
import com.renralia.joshige.anidol.movie.PlayMovieManager;
import com.renralia.joshige.anidol.util.MovieType;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MoviePlayService extends BaseService {

    private int movieType = MovieType.UNKNOWN.typeId();
    private String path = "";
    private boolean visibleController = true;

    public MoviePlayService(WebDTO dto, ServiceControlDelegate serviceControlDelegate)
            throws Exception {
        super(dto, serviceControlDelegate);
        setMovieSettings(dto);
        // Registration happens before run, which is why the error branch has to undo it.
        WebviewActivity.getInstance().setMoviePlayServiceInstance(this);
    }

    @Override
    public void run() {
        final PlayMovieManager playMovieManager = new PlayMovieManager(
                App.getActivity().getApplicationContext(),
                false
        );

        // A recognised movie_type takes precedence, and any path sent alongside it is ignored.
        if (MovieType.checkMovieType(movieType)) {
            playMovieManager.playMovie(MovieType.getMovieResourceId(movieType), visibleController);
        } else if (!StringUtils.isEmpty(path)) {
            // The path is used only when the type is not recognised; StringUtils.isEmpty treats
            // both null and "" as missing.
            playMovieManager.playMoviewWithSpinner(path, visibleController);
        } else {
            onError(WebApiStatus.PARAM_ERROR);
            // Cleared after onError so that the activity stops holding a service whose request has
            // already finished.
            WebviewActivity.getInstance().setMoviePlayServiceInstance(null);
        }
    }

    private void setMovieSettings(WebDTO dto) {
        try {
            movieType = dto.getParams().has("movie_type") ?
                        dto.getParams().getInt("movie_type") :
                        MovieType.UNKNOWN.typeId();
            path = dto.getParams().has("path") ? dto.getParams().getString("path") : "";
            // The controller is visible when the key is absent or equals 1; sending 0 hides it.
            visibleController = !dto.getParams().has("visible_controller") ||
                                dto.getParams().getInt("visible_controller") == 1;
        } catch (Exception e) {
            movieType = MovieType.UNKNOWN.typeId();
            path = "";
            visibleController = true;
        }
    }

    public void onCompletedPlayMovie() {
        final MoviePlayService self = this;
        // Returns the fields as a one-element array, for example [{"movie_type":…,
        // "path":"a.mp4"}], before reporting completion.
        self.addParams(self.paramToJsonArray(new HashMap<String, Object>() {{
            put("movie_type", self.movieType);
            put("path", self.path);
        }}));
        self.onCompleted();
    }

    /**
     * On any exception this returns an empty array rather than null, so addParams still receives
     * an array.
     */
    private JSONArray paramToJsonArray(HashMap<String,Object> params) {

        JSONArray object;
        try{
            object = new JSONArray();
            JSONObject jsObject = new JSONObject();

            for (Map.Entry<String, Object> entry : params.entrySet()){
                jsObject.put(entry.getKey(), entry.getValue());
            }
            object.put(jsObject);

        } catch (Exception e){
            e.printStackTrace();
            object = new JSONArray();
        }

        return object;
    }

}
