/*
 * Gates indicator collection on launch information. activate and setOptionalPolicies each fetch a
 * LaunchingInfo in a background task, then hand it with a policy list to the indicator collector
 * under the app-details key and record an audit entry. The active flag and optionalPolicies are
 * shared between the two synchronized entry points, so call order decides what is sent. With
 * optional policies enabled, activate sends nothing until setOptionalPolicies has run, and
 * policies set before activate are only stored for activate to use. With optional policies
 * disabled, only the single appDetail policy is sent, and only from activate.
 */
package com.cynovio.android;

import android.content.Context;

import com.cynovio.android.audit.AuditRecorder;
import com.cynovio.android.indicator.IndicatorCollector;
import com.cynovio.android.launching.LaunchingInfo;
import com.cynovio.android.launching.LaunchingManager;

import java.net.MalformedURLException;
import java.util.Collections;
import java.util.List;

class CoreProcessor {
    private static final String LOG_TAG = "CynoVioCoreProcessor";

    /**
     * The key to an indicator collection policy to apply appDetail.
     */
    private static final String OPTIONAL_POLICY_APP_DETAILS = "appDetail";

    /**
     * Key checked before collecting app details.
     */
    private static final String APP_DETAILS_KEY = "appDetails";

    private final Context context;
    private final IndicatorCollector indicatorCollector;
    private final LaunchingManager launchManager;

    /**
     * Stays false until activate runs; setOptionalPolicies checks it to choose between fetching
     * now and leaving the send to activate.
     */
    private boolean active;
    /**
     * Null means setOptionalPolicies has not been called yet; after any call it is never null,
     * because a null argument becomes an empty list.
     */
    private List<String> optionalPolicies;

    CoreProcessor(Context context, LaunchingManager launchManager, IndicatorCollector indicatorCollector) {
        this.context = context;
        this.launchManager = launchManager;
        this.indicatorCollector = indicatorCollector;

        // Activated on request
        this.active = false;
    }

    synchronized void activate() {
        CynoVioLog.d(LOG_TAG, "Processor has been activated.");

        this.active = true;

        // The callback reads optionalPolicies when it runs, not when activate was called, so it
        // sees whatever value is stored at that moment.
        requestLaunchInfo(new LaunchInfoCallback() {
            @Override
            public void onLaunchInfo(LaunchingInfo launchInfo) {
                // A null launchInfo comes from a denied app-details check or from the launch
                // manager itself, and in both cases nothing is sent.
                if (launchInfo != null) {
                    List<String> appliedPolicies;

                    if (launchInfo.isOptionalPolicyEnabled()) {
                        // If the policy has not been set, it will not be sent.
                        if (optionalPolicies == null) {
                            return;
                        }

                        appliedPolicies = optionalPolicies;
                    } else {
                        // With optional policies off, the fixed appDetail policy is sent no matter
                        // what setOptionalPolicies stored.
                        appliedPolicies = Collections.singletonList(OPTIONAL_POLICY_APP_DETAILS);
                    }

                    sendIndicators(launchInfo, appliedPolicies);
                }
            }
        });
    }

    synchronized void setOptionalPolicies(List<String> policies) {
        CynoVioLog.d(LOG_TAG, "Optional policies is set.");

        this.optionalPolicies = policies;

        // Convert policy null to empty list.
        if (policies == null) {
            this.optionalPolicies = Collections.emptyList();
        }

        // The optional collection policies is set before the active.
        // It sends when activated.
        if (!active) {
            CynoVioLog.d(LOG_TAG, "Processor is not yet active.");
            return;
        }

        requestLaunchInfo(new LaunchInfoCallback() {
            @Override
            public void onLaunchInfo(LaunchingInfo launchInfo) {
                // Only the optional-policy case sends here. With optional policies off, the
                // appDetail list is sent by activate alone, so it is not sent twice.
                if (launchInfo != null && launchInfo.isOptionalPolicyEnabled()) {
                    sendIndicators(launchInfo, optionalPolicies);
                }
            }
        });
    }

    private void runInBackground(Runnable runnable) {
        TaskRunner.getInstance().runInBackground(runnable);
    }

    private void runWithAppDetails(Runnable runnable) {
        TaskRunner.getInstance().runWithPermission(context, APP_DETAILS_KEY, runnable);
    }

    private boolean isAppDetailsAllowed() {
        return TaskRunner.getInstance().isAllowed(context, APP_DETAILS_KEY);
    }

    /**
     * Checks the app-details key inside the background task and passes null to the callback when
     * it is not allowed, so each caller handles both outcomes in one place.
     */
    private void requestLaunchInfo(final LaunchInfoCallback callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                LaunchingInfo launchInfo = null;
                if (isAppDetailsAllowed()) {
                    CynoVioLog.d(LOG_TAG, "Request launch information.");
                    launchInfo = launchManager.getLaunching();
                }

                callback.onLaunchInfo(launchInfo);
            }
        });
    }

    /**
     * Sending is wrapped in runWithAppDetails, so it is tied to the app-details key just as
     * fetching is. A MalformedURLException from collect skips the audit record.
     */
    private void sendIndicators(final LaunchingInfo launchInfo, final List<String> indicators) {
        runWithAppDetails(new Runnable() {
            @Override
            public void run() {
                try {
                    CynoVioLog.d(LOG_TAG, "Transfer the collection indicator.");

                    indicatorCollector.collect(launchInfo, indicators);
                    AuditRecorder.record(context, "nbi");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private interface LaunchInfoCallback {
        void onLaunchInfo(LaunchingInfo launchInfo);
    }
}
