package com.velsalor.messages.views.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.velsalor.messages.databinding.FragmentBlankBinding

/**
 * The empty start of MessageRoomActivity's nav host. The activity navigates on from it at once,
 * so reaching it again by Back closes the screen.
 */
class BlankFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return FragmentBlankBinding.inflate(inflater, container, false).root
    }

    override fun onResume() {
        super.onResume()
        activity?.finish()
    }
}
