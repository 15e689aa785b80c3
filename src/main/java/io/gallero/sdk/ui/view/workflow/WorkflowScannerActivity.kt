/*
 * Packs a workflow and a map of camera settings into an Intent, then on creation unpacks them and
 * hosts a scanner fragment in the activity's content area. The settings travel as a nested Bundle
 * with one Serializable entry per name and come back as a map for the fragment. The fragment's
 * navigator ends the screen through one of the two finishWithResult methods, which set the result
 * and finish. The UI component for dependency lookups is built on first use from the application's
 * SDK component.
 */
package io.gallero.sdk.ui.view.workflow

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.ui.di.HasComponent
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.RXModule
import io.gallero.sdk.ui.entity.workflow.Workflow
import io.gallero.sdk.ui.entity.workflow.WorkflowStepResult
import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfiguration
import java.io.Serializable

/**
 * Runs a [Workflow]'s steps on one camera and gives back the results of all steps, in step order,
 * under [WORKFLOW_RESULT_EXTRA]; a cancel without cleanup gives back those of the steps taken, with
 * RESULT_CANCELED. Use [newIntent].
 */
class WorkflowScannerActivity : AppCompatActivity(), HasComponent<SDKUIComponent> {

    companion object {
        private const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"
        private const val WORKFLOW_EXTRA = "WORKFLOW_EXTRA"
        /**
         * Lets onCreate find a fragment that the FragmentManager restored after recreation, so a
         * second one is not added.
         */
        private const val FRAGMENT_TAG = "WorkflowScannerFragment"

        /** The steps' results: an ArrayList of [WorkflowStepResult], one per step, in step order. */
        const val WORKFLOW_RESULT_EXTRA = "workflowResult"

        /** The result code when the scanner fails with a licence error. */
        const val RESULT_LICENSE_INVALID = 501

        @JvmStatic
        fun newIntent(context: Context, workflow: Workflow, scannerConfiguration: WorkflowScannerConfiguration): Intent =
            Intent(context, WorkflowScannerActivity::class.java).apply {
                val bundle = Bundle()
                // Each setting becomes a bundle entry under its own name, so every value must be
                // Serializable.
                for ((name, value) in scannerConfiguration.cameraConfiguration) {
                    bundle.putSerializable(name, value)
                }
                putExtra(CUSTOM_CONFIGURATION, bundle)
                putExtra(WORKFLOW_EXTRA, workflow)
            }
    }

    private val sdkUIComponent: SDKUIComponent by lazy {
        DaggerSDKUIComponent.builder()
            .rXModule(RXModule())
            .sdkComponent(GalleroSDK(application).sdkComponent)
            .build()
    }

    override fun getComponent(): SDKUIComponent = sdkUIComponent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this tag check, a recreated activity would stack a new fragment over the
        // restored one.
        if (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) == null) {
            val bundle = intent.getBundleExtra(CUSTOM_CONFIGURATION) ?: Bundle()
            // A key stored with a null value makes the !! throw.
            val configuration = bundle.keySet().associateWith { bundle.getSerializable(it)!! }
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, createFragment(intent.getParcelableExtra(WORKFLOW_EXTRA)!!, configuration), FRAGMENT_TAG)
                .commit()
        }
    }

    fun createFragment(workflow: Workflow, scannerConfiguration: Map<String, Serializable>): WorkflowScannerFragment =
        WorkflowScannerFragment.newInstance(workflow, scannerConfiguration)

    fun finishWithResult(results: ArrayList<WorkflowStepResult>, resultCode: Int = Activity.RESULT_OK) {
        setResult(resultCode, Intent().putParcelableArrayListExtra(WORKFLOW_RESULT_EXTRA, results))
        finish()
    }

    fun finishWithResult(resultCode: Int) {
        setResult(resultCode)
        finish()
    }
}
