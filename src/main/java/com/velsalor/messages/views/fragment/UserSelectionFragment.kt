/*
 * Lets the user pick a chat partner, either from a searchable list built from
 * ChatDelegate.connectionMap or straight from an id passed in the activity intent, and then opens
 * the chat room for that partner. A selection goes to checkIfRoomExists, which reuses the room of
 * a known RoomParticipant or asks WSConnectionManager to create one. checkIfMessageExists then
 * fills the RoomHistory from cached messages in ChatDelegate. onDataReady writes it as JSON into
 * the activity intent and navigates to messageRoomFragment. Only the first entry of
 * selectedConnections decides the room, and onDestroyView clears both lists so that the next view
 * starts empty.
 */
package com.velsalor.messages.views.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.doOnTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.velsalor.messages.R
import com.velsalor.messages.data.ChatDelegate
import com.velsalor.messages.data.models.roomhistory.RoomHistory
import com.velsalor.messages.data.models.user.Connection
import com.velsalor.messages.data.models.user.RoomParticipant
import com.velsalor.messages.data.models.user.User
import com.velsalor.messages.data.network.chatserver.WSConnectionManager
import com.velsalor.messages.databinding.FragmentUserSelectionBinding
import com.velsalor.messages.utils.ChatUtil
import com.velsalor.messages.utils.hideKeyboard
import com.velsalor.messages.utils.setTitle
import com.velsalor.messages.viewmodels.MessageMainFragmentVM
import com.velsalor.messages.views.activities.ROOM_HISTORY
import com.velsalor.messages.views.activities.ROOM_NAME
import com.velsalor.messages.views.adapters.ConnectionAdapter

class UserSelectionFragment : Fragment() {
    private var _binding: FragmentUserSelectionBinding? = null
    /**
     * Returns the nullable backing field, which is null from onDestroyView until the next
     * onCreateView, so callers use ?. or check for null first.
     */
    private val binding get() = _binding
    lateinit var viewModel: MessageMainFragmentVM
    private var layoutManager: LinearLayoutManager? = null

    // the final selected connection list
    private val selectedConnections: MutableList<Connection> = ArrayList()

    // all the connection that are currently in the connectionMap
    private val allConnections: MutableList<Connection> = ArrayList()
    /**
     * Read once in onCreate; when it is non-null the list is hidden and the room is opened without
     * any click.
     */
    private var preSelectedDriverId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the LiveData observed below lives only as long as this
        // fragment does.
        viewModel = ViewModelProvider(this)[MessageMainFragmentVM::class.java]
        activity?.let {
            preSelectedDriverId = it.intent.getStringExtra("pre_selected_driver_id")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentUserSelectionBinding.inflate(inflater)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Posting runs this block after onViewCreated has returned, on a later turn of the main
        // looper.
        Handler(Looper.getMainLooper()).post {
            context.setTitle(getString(R.string.new_message))

            if (preSelectedDriverId != null) {
                binding?.clConnectionsView?.visibility = View.GONE

                // The direct path needs the id in both maps; if either lacks it, the user data is
                // refreshed first and the selection is tried again.
                val isRoomParticipant = ChatDelegate.roomParticipantByReferenceId.containsKey(preSelectedDriverId!!)
                val isConnection = ChatDelegate.connectionMap.containsKey(preSelectedDriverId!!)
                if (isRoomParticipant && isConnection) {
                    onPreSelection()
                } else {
                    prepareDataForPreSelectedRoom()
                }
            } else {
                setupConnectionData()
                setupConnectionList()
            }
        }
    }

    private fun onPreSelection() {
        val connection =
            ChatDelegate.connectionMap[preSelectedDriverId]
        // Also reached after a refresh when connectionMap still has no entry for the id; the
        // screen is then popped.
        if (connection == null) {
            ChatUtil.toast(context, getString(R.string.driver_not_found))
            findNavController().popBackStack()
        } else {
            selectedConnections.add(connection)
            performSelectionDone()
        }
    }

    private fun prepareDataForPreSelectedRoom() {
        // This observer only copies the user's reference id and common room id into ChatDelegate.
        viewModel.user.observe(viewLifecycleOwner) { user: User? ->
            if (user != null) {
                ChatDelegate.myReferenceId = user.referenceId
                val commonRoomId = user.commonRoomId
                if (commonRoomId != null) {
                    // The room id is kept as whole-number text.
                    ChatDelegate.commonRoomId = commonRoomId.toString()
                }
            }
        }
        // If eventNetworkError has no value yet, neither branch runs. On success the selection is
        // retried only while the binding still exists.
        viewModel.isNetworkRequestDone.observe(viewLifecycleOwner) { done: Boolean ->
            if (done && viewModel.eventNetworkError.value == false) {
                binding?.let {
                    it.clProgress.visibility = View.GONE
                    onPreSelection()
                }
            } else if (done && viewModel.eventNetworkError.value == true) {
                binding?.clProgress?.visibility = View.GONE
                ChatUtil.toast(context, "Network Error")
            }
        }
        viewModel.eventNetworkError.observe(viewLifecycleOwner) { error: Boolean ->
            if (error) {
                onNetworkError()
            }
        }

        // The observers are registered before the refresh starts, so no result is missed.
        viewModel.refreshUser()
        binding?.clProgress?.visibility = View.VISIBLE
    }

    private fun onNetworkError() {
        // The !! throws if isNetworkErrorShown holds no value. While it is true, a repeated error
        // leaves the progress view unchanged.
        if (!viewModel.isNetworkErrorShown.value!!) {
            viewModel.onNetworkErrorShown()
            binding?.clProgress?.visibility = View.GONE
        }
    }

    private fun setupConnectionData() {
        // Entries are appended, so this relies on onDestroyView having cleared allConnections to
        // avoid duplicates.
        for (connection in ChatDelegate.connectionMap.values) {
            if (shouldHideDriverToDriverConnection(connection)) {
                continue
            }
            allConnections.add(connection)
        }

        // sortBy puts connections with a null name before all named ones.
        if (allConnections.size > 1) allConnections.sortBy { it.name }
    }

    private fun shouldHideDriverToDriverConnection(connection: Connection): Boolean {
        // All three must hold: for example, in the "driver" app with the flag set, a referenceId
        // of "carrier_12" is hidden, while the same id in any other app is shown.
        return ChatDelegate.currentApp == "driver" && ChatDelegate.DRIVER_TO_DRIVER_CHAT_DISABLED
                && connection.referenceId.contains("carrier")

    }

    private fun setupConnectionList() {
        // With no context this returns silently. With no binding it closes the whole activity
        // instead.
        val context = context ?: return
        if (binding == null) {
            activity?.finish()
            return
        }

        binding!!.clConnectionsView.visibility = View.VISIBLE
        val connectionSearchAdapter = ConnectionAdapter(context, allConnections)
        setupRecyclerView(connectionSearchAdapter)
        setupSelectionMethod(connectionSearchAdapter)
        setupFiltering(connectionSearchAdapter)
    }

    private fun setupFiltering(connectionSearchAdapter: ConnectionAdapter) {
        // Each change filters the adapter again with the full current query text.
        binding?.etSearch?.doOnTextChanged { text, _, _, _ ->
            connectionSearchAdapter.filter.filter(text.toString())
        }
    }

    private fun setupRecyclerView(connectionSearchAdapter: ConnectionAdapter) {
        if (binding == null) return
        binding!!.rvConnection.adapter = connectionSearchAdapter
        binding!!.rvConnection.layoutManager = LinearLayoutManager(context)
    }

    private fun setupSelectionMethod(connectionSearchAdapter: ConnectionAdapter) {
        connectionSearchAdapter.itemClickListener = object : ConnectionAdapter.OnItemClickListener {
            override fun onItemClick() {
                // Each click adds to selectedConnections, and nothing removes entries until
                // onDestroyView.
                collectSelectedConnections()
                // Until the view is left, index 0 stays the earliest selection across clicks.
                if (selectedConnections.size > 0) {
                    performSelectionDone()
                }
                activity?.hideKeyboard()
            }
        }
    }

    private fun performSelectionDone() {
        // The list must not be empty here: onPreSelection adds an entry just before calling, and
        // the click handler checks the size.
        checkIfRoomExists(selectedConnections[0].referenceId)
    }

    private fun createRoom(referenceId: String) {
        // Room creation is asynchronous, and the flow continues only in the listener.
        WSConnectionManager.createNewRoom(referenceId, object : WSConnectionManager.NewRoomCreatedListener {
            override fun onNewRoomCreated(roomHistory: RoomHistory) {
                // the callback may arrive off the main thread
                Handler(Looper.getMainLooper()).post {
                    // The refresh runs alongside checkIfMessageExists, which uses the RoomHistory
                    // the server returned.
                    viewModel.refreshUser()
                    checkIfMessageExists(roomHistory)
                }
            }
        })
    }

    /* Open the existing room with the selected connection if there is one, else
    create a new room.
     */
    private fun checkIfRoomExists(referenceId: String) {
        // The cast below relies on both checks: the key is present and its value is non-null.
        if (ChatDelegate.roomParticipantByReferenceId.containsKey(referenceId)
            && ChatDelegate.roomParticipantByReferenceId[referenceId] != null
        ) {
            val roomParticipant =
                ChatDelegate.roomParticipantByReferenceId[referenceId] as RoomParticipant
            // The new RoomHistory carries only the room id as text. Its messages and name are set
            // in checkIfMessageExists.
            checkIfMessageExists(RoomHistory(roomParticipant.involvedRoomId.toString()))
        } else {
            createRoom(referenceId)
        }
    }

    // Check if a message exists in  room
    private fun checkIfMessageExists(localRoomHistory: RoomHistory) {
        // On a cache hit, messages and name are copied from the cached entry. On a miss the
        // message list is empty and roomName is left as constructed.
        if (ChatDelegate.roomHistoryByRoomId.containsKey(localRoomHistory.roomId)
            && ChatDelegate.roomHistoryByRoomId[localRoomHistory.roomId] != null
        ) {
            val roomHistory =
                ChatDelegate.roomHistoryByRoomId[localRoomHistory.roomId] as RoomHistory
            localRoomHistory.chatMessages = roomHistory.chatMessages
            localRoomHistory.roomName = roomHistory.roomName
            onDataReady(localRoomHistory)
        } else {
            localRoomHistory.chatMessages = ArrayList()
            onDataReady(localRoomHistory)
        }
    }

    private fun onDataReady(localRoomHistory: RoomHistory) {
        val activity = activity ?: return
        // The room is handed over through the activity intent rather than navigation arguments,
        // which is why navigate passes null.
        activity
            .intent
            .putExtra(ROOM_HISTORY, Gson().toJson(localRoomHistory))

        activity
            .intent
            .putExtra(ROOM_NAME, newTitle)

        val options = NavOptions.Builder()
            .setEnterAnim(R.anim.nothing)
            .setExitAnim(R.anim.right_out)
            .setPopEnterAnim(R.anim.left_in)
            .setPopExitAnim(R.anim.right_out)
            .build()

        // If no fragment has this id, the intent extras are set but no navigation happens.
        val navHostFragment =
            activity.supportFragmentManager.findFragmentById(R.id.nav_fragment_message)

        navHostFragment?.let {
            val navController: NavController = it.findNavController()
            navController.navigate(R.id.messageRoomFragment, null, options)
        }
    }

    private fun collectSelectedConnections() {
        for (connection in allConnections) {
            if (connection.isSelected) {
                // Duplicates are not checked. Clearing the flag stops the same item from being
                // collected again on the next click unless it is selected again.
                selectedConnections.add(connection)
                connection.isSelected = false
            }
        }
    }

    /**
     * For selections "Ann Lee" and "Bob Ray" the title is "Ann, 2 others", because the count
     * includes the first person. A single "Ann Lee" gives "Ann Lee". An empty list or a null first
     * name gives "-----".
     */
    private val newTitle: String
        get() {
            if (selectedConnections.isNotEmpty()) {
                val driverName = selectedConnections[0].name ?: return "-----"
                return if (selectedConnections.size > 1) {
                    driverName.split(" ")[0] + ", " + selectedConnections.size + " others"
                } else if (selectedConnections.size == 1) driverName else "-----"
            }
            return "-----"
        }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding stops the fragment from holding views that have been destroyed.
        _binding = null
        // The view is built again after Back: both lists are filled anew then.
        selectedConnections.clear()
        allConnections.clear()
    }
}
