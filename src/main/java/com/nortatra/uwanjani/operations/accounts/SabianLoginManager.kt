/*
 * Callers set the target layout, listener and animation flag, then call showLogin, which builds
 * the form in code, replaces the layout's contents with it and wires the button. The view model is
 * created lazily on first use and scoped to the activity, so it outlives configuration changes.
 * Pressing Log In posts the fields; the observer registered in showLogin turns each LOADING,
 * SUCCESS or ERROR state into button changes and listener calls.
 */
package com.nortatra.uwanjani.operations.accounts

import android.text.InputType
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianUser
import com.nortatra.uwanjani.viewModels.UserLogInViewModel

/**
 * Shows the log in form (user ID and password) in the given layout, posts it through
 * UserLogInViewModel and tells its listener whether the log in succeeded.
 */
class SabianLoginManager(private val activity: AppCompatActivity) {

    private var layout: ViewGroup? = null
    private var listener: SabianLoginListener? = null
    private var allowAnimation = false

    private val viewModel: UserLogInViewModel by lazy {
        ViewModelProvider(activity, ViewModelProvider.AndroidViewModelFactory.getInstance(activity.application))
            .get(UserLogInViewModel::class.java)
    }

    fun setLayout(layout: ViewGroup?) {
        this.layout = layout
    }

    fun setOnSabianLoginListener(listener: SabianLoginListener?) {
        this.listener = listener
    }

    fun setAllowAnimation(allowAnimation: Boolean) {
        this.allowAnimation = allowAnimation
    }

    fun showLogin() {
        // Without a layout set, showLogin does nothing at all, not even subscribe to the view
        // model.
        val container = layout ?: return
        val form = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        val userID = EditText(activity).apply {
            hint = "User ID"
            inputType = InputType.TYPE_CLASS_TEXT
        }
        val password = EditText(activity).apply {
            hint = "Password"
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        val login = Button(activity).apply { text = "Log In" }
        form.addView(userID)
        form.addView(password)
        form.addView(login)
        // Any views already in the layout are removed, so calling showLogin again swaps in a fresh
        // form.
        container.removeAllViews()
        container.addView(form)
        // A 500 ms fade from invisible to opaque, only when allowAnimation was set before this
        // call.
        if (allowAnimation) form.startAnimation(AlphaAnimation(0f, 1f).apply { duration = 500 })

        login.setOnClickListener {
            val id = userID.text.toString().trim()
            val pass = password.text.toString()
            // The ID is trimmed but the password is sent exactly as typed; either being empty
            // stops the post with a message.
            if (id.isEmpty() || pass.isEmpty()) {
                SabianUtilities.DisplayMessage(activity, "Please enter your user ID and password")
                return@setOnClickListener
            }
            // The posted body is just these two entries, keyed UserID and Password.
            viewModel.post(hashMapOf("UserID" to id, "Password" to pass))
        }

        // The observer is bound to the activity's lifecycle, so states reach the form only while
        // the activity is active and stop once it is destroyed.
        viewModel.getData().observe(activity) { state ->
            val response = state.response
            when (state.status) {
                StateData.DataStatus.LOADING -> {
                    // The button stays disabled while loading so the form cannot be posted again
                    // until a result arrives.
                    login.isEnabled = false
                    login.text = "Logging In.."
                }
                StateData.DataStatus.SUCCESS -> {
                    login.isEnabled = true
                    login.text = "Log In"
                    // The success state's data goes to the listener as is, and may be null.
                    listener?.onLoginSuccess(response?.data)
                }
                StateData.DataStatus.ERROR -> {
                    login.isEnabled = true
                    login.text = "Log In"
                    val title = response?.title ?: ""
                    val message = response?.message ?: ""
                    // With an empty title only the message shows; otherwise title and message are
                    // joined by a colon.
                    SabianUtilities.DisplayMessage(activity, if (title.isEmpty()) message else "$title : $message")
                    // The failure hands on an empty SabianUser with an exception built from the
                    // same title and message.
                    listener?.onLoginFailed(SabianUser(), SabianException(title, message))
                }
                else -> {}
            }
        }
    }

    interface SabianLoginListener {
        fun onLoginSuccess(member: SabianUser?)
        fun onLoginFailed(member: SabianUser, ex: SabianException)
    }
}
