/*
 * Stand-in for the vendor task library com.huawei.hmf.tasks: the completion source (named j6.k_2,
 * j6.ResultTaskSource and tasks.ResultTaskSource in the first commit).
 */
package com.huawei.hmf.tasks;

/** Makes a task and completes it once; the first result, exception or cancel wins. */
public class ResultTaskSource<TResult> {
    private final TaskImpl<TResult> task = new TaskImpl<>();

    public ResultTaskSource() {
    }

    public ResultTaskSource(CancellationToken token) {
    }

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.complete(result, null, false);
    }

    public void setException(Exception exception) {
        task.complete(null, exception, false);
    }

    /** Completes the same way as the given finished task. */
    void setFrom(Task<?> done) {
        if (done.isCanceled()) {
            task.complete(null, null, true);
        } else if (done.isSuccessful()) {
            @SuppressWarnings("unchecked")
            TResult result = (TResult) done.getResult();
            setResult(result);
        } else {
            setException(done.getException());
        }
    }
}
