/*
 * Hosts the messages navigation graph and picks the first destination from the launching intent.
 * Both destinations share one set of slide animations. Fragments can set the custom toolbar title
 * and show or hide a progress overlay through the public methods. The socket connection is
 * requested on every resume. The shared image cache of MessageBoxAdapter is cleared whenever the
 * activity is destroyed.
 */
package com.velsalor.messages.views.activities

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController

import com.velsalor.driver.MyBaseActivity
import com.velsalor.messages.R
import com.velsalor.messages.data.network.chatserver.WSConnectionManager
import com.velsalor.messages.databinding.ActivityMessageRoomBinding
import com.velsalor.messages.views.adapters.MessageBoxAdapter

class MessageRoomActivity : MyBaseActivity() {

    private lateinit var binding: ActivityMessageRoomBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMessageRoomBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // One builder serves both branches: new screens come in without animation and leave
        // sliding right, while popping brings the previous screen in from the left.
        val builder = NavOptions.Builder()
            .setEnterAnim(R.anim.nothing)
            .setExitAnim(R.anim.right_out)
            .setPopEnterAnim(R.anim.left_in)
            .setPopExitAnim(R.anim.right_out)

        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_fragment_message)
        // Only "new_room" set to true opens user selection; any other intent opens the message
        // room. If the nav host is missing, nothing navigates. A recreated screen gets its back
        // stack back from the saved state, so it navigates only on a fresh start.
        if (savedInstanceState == null) intent?.apply {
            when {
                getBooleanExtra("new_room",false) -> {
                    navHostFragment?.let {
                        val navController = it.findNavController()
                        navController.navigate(R.id.userSelectionFragment,null,builder.build())
                    }
                }
                else -> {
                    navHostFragment?.let {
                        val navController = it.findNavController()
                        navController.navigate(R.id.messageRoomFragment,null ,builder.build())
                    }
                }
            }
        }
    }
    /**
     * The toolbar navigation icon also routes here, so both back paths use the same exit
     * animation.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.nothing,R.anim.right_out_percentage)


    }
    /**
     * Writes to the toolbar title view instead of calling super, so the window title itself is
     * never set.
     */
    override fun setTitle(titleId: Int) {
        binding.toolbarTitle.text = getString(titleId)
    }
    fun setTitle(title:String){
        binding.toolbarTitle.text = title
    }
    fun showProgress(){
        binding.clProgress.visibility = View.VISIBLE
    }
    fun hideProgress(){
        // GONE also frees the overlay's layout space.
        binding.clProgress.visibility = View.GONE
    }
    override fun onResume() {
        super.onResume()
        WSConnectionManager.connect(application)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
    override fun onDestroy() {
        super.onDestroy()
        // The cache is shared through the adapter class, so this also runs when the activity is
        // recreated, for example on rotation, and all cached images are dropped.
        MessageBoxAdapter.cacheImages.clear()

    }
}
