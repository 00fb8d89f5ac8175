package com.renralia.joshige.anidol.task;

import android.os.AsyncTask;

/**
 * AsyncTaskをスレッドプールで実行するクラス
 * AsyncTask.execute()は全タスクを1本のスレッドで順に実行するため、並行して動かしたいタスクはここから実行する。
 */
public class TaskExecutor {

	/**
	 * タスクをスレッドプールで実行する
	 *
	 * @param task 実行するタスク
	 * @param params タスクのdoInBackgroundに渡すパラメータ
	 */
	@SafeVarargs
	public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
		// The varargs array is made by the caller with the parameter's own type (String[],
		// JSONArray[], ...), which the task's doInBackground(P...) needs.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
