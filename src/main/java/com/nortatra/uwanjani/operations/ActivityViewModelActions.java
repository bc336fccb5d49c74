/*
 * Keeps a name-to-callback registry of view-model actions in insertion order; registering an
 * existing name replaces its callback, and getAction returns null for a name never registered.
 */
package com.nortatra.uwanjani.operations;

import com.nortatra.uwanjani.viewModels.utilities.elements.actions.ViewModelAction;

import java.util.LinkedHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ActivityViewModelActions {

    private LinkedHashMap<String, Function1<ViewModelAction, Unit>> viewModelActions = new LinkedHashMap<>();

    public void register(String actionName, Function1<ViewModelAction, Unit> action){
        if (viewModelActions == null) viewModelActions = new LinkedHashMap<>();
        viewModelActions.put(actionName, action);
    }

    public Function1<ViewModelAction, Unit> getAction(String actionName){
        return viewModelActions.get(actionName);
    }
}
