/*
 * Shows the messages start screen, whose buttons open MessageRoomActivity with a boolean extra
 * that tells it what to show. The toolbar icon closes the screen. The broadcast button is hidden
 * when the screen is created, and the chat delegate's current app is set to "driver".
 * WSConnectionManager.connect runs on every resume, so the socket is asked to connect again each
 * time the screen returns.
 */
package com.velsalor.messages.views.activities

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.velsalor.driver.MyBaseActivity
import com.velsalor.messages.R
import com.velsalor.messages.data.ChatDelegate
import com.velsalor.messages.data.network.chatserver.WSConnectionManager
import com.velsalor.messages.databinding.ActivityMessageMainBinding

class MessageMainActivity : MyBaseActivity() {
    private var _binding: ActivityMessageMainBinding? = null
    /**
     * Valid only between onCreate and onDestroy; reading it after _binding is cleared throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ActivityMessageMainBinding.inflate(layoutInflater)
        setContentView(binding.root)


        binding.ibAdd.setOnClickListener {
            val intent = Intent(this,MessageRoomActivity::class.java)
            // MessageRoomActivity opens user selection only when this extra is true.
            intent.putExtra("new_room",true)
            startActivity(intent)
            overridePendingTransition(R.anim.right_in_percentage,R.anim.nothing)
        }

        binding.ibBroadcast.setOnClickListener {
            val intent = Intent(this, MessageRoomActivity::class.java)
            // MessageRoomActivity does not read "common_room", so this intent lands on the message
            // room like any intent without "new_room".
            intent.putExtra("common_room",true)
            startActivity(intent)
            overridePendingTransition(R.anim.right_in_percentage, R.anim.nothing)

        }

        binding.toolbar.setNavigationOnClickListener {
            finish()
        }
        // INVISIBLE hides the button but keeps its space in the layout.
        binding.ibBroadcast.visibility = View.INVISIBLE
        binding.ibAdd.visibility = View.VISIBLE
        ChatDelegate.setCurrentApp("driver")
    }
    override fun onResume() {
        super.onResume()
        WSConnectionManager.connect(application)
    }
    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }
}
