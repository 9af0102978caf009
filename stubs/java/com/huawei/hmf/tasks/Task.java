// Stand-in for HMS Core's task type: the outcome of an HMS call, here always complete when handed out.
package com.huawei.hmf.tasks;

public abstract class Task<TResult> {

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    /** The result; throws when the task failed. */
    public abstract TResult getResult();

    public abstract Exception getException();
}
