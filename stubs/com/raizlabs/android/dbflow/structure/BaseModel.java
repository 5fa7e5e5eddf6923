// Replacement for DBFlow (not served), written from the project's callers: a model that saves and
// deletes itself through its registered adapter.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

public class BaseModel {
    /** Inserts the model, or updates its row if it is already stored. */
    public boolean save() {
        return adapter().getModelSaver().save(this);
    }

    public boolean delete() {
        return adapter().getModelSaver().delete(this);
    }

    @SuppressWarnings("unchecked")
    private ModelAdapter<BaseModel> adapter() {
        return (ModelAdapter<BaseModel>) FlowManager.getModelAdapter(getClass());
    }
}
