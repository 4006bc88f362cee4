// Stand-in for DBFlow 3 (not served): BaseModel. save() and delete() go through the ModelAdapter
// registered for the model's class, so adapter overrides (child rows) run.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

public class BaseModel {
    @SuppressWarnings("unchecked")
    private ModelAdapter<BaseModel> getModelAdapter() {
        return (ModelAdapter<BaseModel>) FlowManager.getModelAdapter(getClass());
    }

    public void save() {
        getModelAdapter().save(this);
    }

    public void delete() {
        getModelAdapter().delete(this);
    }
}
