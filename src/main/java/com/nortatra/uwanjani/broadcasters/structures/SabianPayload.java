/*
 * Base payload holding an optional Kotlin callback and a canProceed flag that starts as true;
 * setters return this so calls can be chained.
 */
package com.nortatra.uwanjani.broadcasters.structures;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

abstract public class SabianPayload {

    protected boolean canProceed = true;

    protected Function0<Unit> proceedAction;

    public SabianPayload setProceedAction(Function0<Unit> proceedAction) {
        this.proceedAction = proceedAction;
        return this;
    }

    public boolean isCanProceed() {
        return canProceed;
    }

    public SabianPayload setCanProceed(boolean canProceed) {
        this.canProceed = canProceed;
        return this;
    }

    public void proceed(){
        // With no action set this does nothing; canProceed is not read here.
        if(proceedAction != null){
            proceedAction.invoke();
        }
    }
}
