/*
 * A Robolectric shadow that replaces only the one-argument constructor: invokeConstructor runs
 * ZoomButtonsController's own constructor body on mReal, the object being built, which Robolectric
 * injects through @RealObject.
 */
package com.android.samsungtest.camera;

import android.view.View;
import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part: Robolectric's own shadow of ZoomButtonsController skips the platform
 * constructor, which leaves the controller without its controls; this one lets the platform's
 * constructor run, as on a phone.
 */
@Implements(ZoomButtonsController.class)
public class RealZoomButtonsController {
    @RealObject
    private ZoomButtonsController mReal;

    @Implementation
    protected void __constructor__(View ownerView) {
        Shadow.invokeConstructor(ZoomButtonsController.class, mReal,
                ClassParameter.from(View.class, ownerView));
    }
}
