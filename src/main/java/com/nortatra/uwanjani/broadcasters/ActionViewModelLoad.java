/*
 * Broadcasts view-model lifecycle events. trigger wraps a view model and a launch type in a new
 * payload and notifies observers. The launch type is one of the init, data, elements, de-init or
 * before-load constants. Unlike several broadcasters here, this one keeps no reference to the
 * payload after sending it. Payloads can also carry extra arguments, supplied through the varargs
 * constructor or setArgs.
 */
package com.nortatra.uwanjani.broadcasters;

import com.nortatra.uwanjani.broadcasters.structures.SabianObserverable;
import com.nortatra.uwanjani.broadcasters.structures.SabianPayload;
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel;

public class ActionViewModelLoad extends SabianObserverable {
    public static final int VIEWMODEL_LOAD_INIT = 100;
    public static final int VIEWMODEL_LOAD_DATA = 102;
    public static final int VIEWMODEL_LOAD_ELEMENTS = 103;
    public static final int VIEWMODEL_LOAD_DEINIT = 104;
    public static final int VIEWMODEL_BEFORE_LOAD_DATA = 202;

    /**
     * A fresh payload is built on every call, so its args are always null on this path.
     */
    public void trigger(SabianViewModel viewModel, int launchType){
        Payload payload=new Payload(viewModel, launchType);
        setChanged();
        notifyObservers(payload);
    }

    static public class Payload extends SabianPayload {
        int launchType;
        SabianViewModel viewModel;
        Object[] args;
        boolean canProceed;

        public Payload() {    }

        public Payload(SabianViewModel viewModel, int launchType){
            this.launchType=launchType;
            this.viewModel=viewModel;
        }

        /**
         * Java prefers the non-varargs overload, so a call with only a view model and a type picks
         * the constructor above and leaves args null. This one runs only when extras or an
         * explicit array are passed.
         */
        public Payload(SabianViewModel viewModel, int launchType, Object... args) {
            this(viewModel, launchType);
            this.args = args;
        }

        public int getLaunchType() {
            return launchType;
        }
        public Object[] getArgs() {
            return args;
        }

        /**
         * Returns the parent's proceed state unchanged.
         */
        @Override
        public boolean isCanProceed() {
            return super.isCanProceed();
        }

        public Payload setLaunchType(int launchType) {
            this.launchType = launchType;
            return this;
        }

        public Payload setArgs(Object[] args) {
            this.args = args;
            return this;
        }

        public SabianViewModel getViewModel() {
            return viewModel;
        }

        public Payload setViewModel(SabianViewModel viewModel) {
            this.viewModel = viewModel;
            return this;
        }
    }
}
