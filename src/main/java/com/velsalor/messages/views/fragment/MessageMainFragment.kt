/*
 * Shows the room history list and keeps it current from socket events. The adapter is built once
 * in onCreate over ChatDelegate.roomHistories and outlives view recreation. onViewCreated attaches
 * the adapter to the RecyclerView and registers WSConnectionManager callbacks for new, sent and
 * seen messages, each forwarded to the adapter on the UI thread. The view model's network flags
 * choose between the progress view, the empty image and the list. onResume resets the unread
 * counter and requests a refresh.
 */
package com.velsalor.messages.views.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.velsalor.messages.R
import com.velsalor.messages.data.ChatDelegate
import com.velsalor.messages.data.models.roomhistory.ChatMessage
import com.velsalor.messages.data.network.chatserver.WSConnectionManager
import com.velsalor.messages.databinding.FragmentMessageMainBinding
import com.velsalor.messages.utils.ChatUtil
import com.velsalor.messages.viewmodels.MessageMainFragmentVM
import com.velsalor.messages.views.adapters.MessageAdapter

class MessageMainFragment : Fragment() {

    private var _binding: FragmentMessageMainBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding
    private lateinit var viewModel: MessageMainFragmentVM

    private var messageAdapter: MessageAdapter? = null

    companion object {
        var isShowingFragment: Boolean = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to the fragment rather than its view, so the same instance
        // survives view recreation.
        viewModel = ViewModelProvider(this).get(MessageMainFragmentVM::class.java)
        context?.let {
            // The adapter is created only when a context is attached. Otherwise messageAdapter
            // stays null, and every later messageAdapter?. call does nothing.
            messageAdapter = MessageAdapter(it, ChatDelegate.roomHistories, this@MessageMainFragment)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = FragmentMessageMainBinding.inflate(inflater)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setupMessageRV must run here, after the view exists, because it observes with
        // viewLifecycleOwner.
        context?.let {
            setupRecyclerView()
            setupMessageRV()

            setupNewMessageListener()
            setupMessageSentListener()
            setupMessageSeenListener()
        }

        // When room data is already cached, the list is shown right away without waiting for the
        // network observer.
        if (ChatDelegate.roomHistoryByRoomId.isNotEmpty()) binding!!.rvMessage.visibility = View.VISIBLE

    }

    private fun setupMessageSeenListener() {
        WSConnectionManager.setMessageSeenConfirmationMain(object: WSConnectionManager.MessageSeenConfirmation {
            override fun onMessageSeenConfirmed(chatMessage: ChatMessage) {
                // Arrives on the socket's thread; the adapter's data is read on the UI thread.
                activity?.runOnUiThread {
                    messageAdapter?.makeMyMessageSeen(chatMessage)
                }
            }
        })
    }

    private fun setupMessageSentListener() {
        WSConnectionManager.setMessageSentListenerMain(object : WSConnectionManager.MessageSentListener {
            override fun onNewMessageSent(message: ChatMessage) {
                // This uses the same UI-thread hop as the seen callback. If the fragment has no
                // activity, the message is not added. Exceptions from the adapter are printed and
                // dropped.
                activity?.runOnUiThread {
                    try {
                        messageAdapter?.addSingleItem(message)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onMessageSentFailed() {

            }

        })
    }

    private fun setupRecyclerView() {
        context?.let {
            binding!!.rvMessage.context?.let {
                binding!!.rvMessage.adapter = messageAdapter
                binding!!.rvMessage.layoutManager = LinearLayoutManager(it)
                binding!!.rvMessage.itemAnimator = null
            }
            binding!!.rvMessage.itemAnimator = null
        }
    }

    private fun setupNewMessageListener() {
        WSConnectionManager.setNewMessageCallBackMain(object : WSConnectionManager.NewMessageListener {
            override fun onNewMessageReceived(chatMessage: ChatMessage) {
                activity?.runOnUiThread {
                    try {
                        messageAdapter?.addSingleItem(chatMessage)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    private fun setupMessageRV() {
        viewModel.isNetworkRequestDone.observe(viewLifecycleOwner, Observer {
            // A null eventNetworkError matches neither branch, so the observer does nothing. For
            // example, done=true with error=false hides the progress view and then shows either
            // the empty image or the list.
            if (it && viewModel.eventNetworkError.value == false) {
                binding?.apply {
                    clProgress.visibility = View.GONE

                    if (ChatDelegate.roomHistoryByRoomId.isEmpty()) {
                        ivEmptyMessagesImg.visibility = View.VISIBLE
                    } else {

                        ivEmptyMessagesImg.visibility = View.GONE
                        rvMessage.visibility = View.VISIBLE

                        // The whole roomHistories list is handed to the adapter each time the
                        // request completes.
                        messageAdapter?.addItem(
                            ChatDelegate.roomHistories
                        )
                    }
                }
            } else if (it && viewModel.eventNetworkError.value == true) {
                //network error
                binding?.clProgress?.visibility = View.GONE
                ChatUtil.toast(
                    context,
                    getString(R.string.internet_connection_not_available)
                )
            }
        })

        viewModel.eventNetworkError.observe(viewLifecycleOwner, Observer<Boolean> { isNetworkError ->
            if (isNetworkError) onNetworkError()
        })
    }

    private fun onNetworkError() {
        // This runs only while isNetworkErrorShown is false, and it then calls
        // onNetworkErrorShown. The !! throws if that LiveData has no value.
        if (!viewModel.isNetworkErrorShown.value!!) {
            viewModel.onNetworkErrorShown()
            binding?.clProgress?.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()

        // With no cached rooms, the progress view stays up until the network observer hides it.
        // Otherwise the adapter redraws from the shared data.
        if (ChatDelegate.roomHistoryByRoomId.isEmpty()) {
            binding?.clProgress?.visibility = View.VISIBLE
        } else {
            messageAdapter?.notifyDataSetChanged()
        }

        // postValue delivers the zero on the main thread. The unread count is reset on every
        // resume.
        ChatDelegate.newMessageCountLiveData.postValue(0)
        viewModel.refreshUser()
    }

    /**
     * Lets callers trigger a refetch without waiting for onResume.
     */
    fun refreshData() {
        viewModel.refreshUser()
    }

    override fun onDestroyView() {
        // Releases the binding, then detaches the request observer and the new-message callback,
        // and calls clearMemory on the adapter.
        _binding = null
        viewModel.isNetworkRequestDone.removeObservers(viewLifecycleOwner)
        WSConnectionManager.clearNewMessageListener()
        messageAdapter?.clearMemory()

        super.onDestroyView()
    }
}
