/*
 * Exposes a user and a room history, each held by its own repository, plus three LiveData flags
 * that tell the view how loading went. refreshUser starts the chain, and only a user success goes
 * on to refreshRoomHistoryContainer. Every failure path sets eventNetworkError and marks the
 * request done. isNetworkRequestDone turns true only once the room history step reports or the
 * chain fails. isNetworkErrorShown is cleared after each request starts and set again through
 * onNetworkErrorShown. Factory builds this ViewModel with an Application.
 */
package com.velsalor.messages.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.velsalor.messages.data.models.roomhistory.RoomHistoryContainer
import com.velsalor.messages.data.models.user.User
import com.velsalor.messages.repository.RoomHistoryContainerRepository
import com.velsalor.messages.repository.UserRepository

import java.io.IOException

class MessageMainFragmentVM(application: Application) : AndroidViewModel(application) {
    private val _eventNetworkError = MutableLiveData(false)
    val eventNetworkError: LiveData<Boolean>
            get() = _eventNetworkError

    private val _isNetworkErrorShown = MutableLiveData(false)
    val isNetworkErrorShown: LiveData<Boolean>
        get() = _isNetworkErrorShown

    private val _isNetworkRequestDone = MutableLiveData(false)
    val isNetworkRequestDone:LiveData<Boolean>
        get() = _isNetworkRequestDone

    private val roomHistoryContainerRepository = RoomHistoryContainerRepository()
    private val userRepository = UserRepository()

    /**
     * Holds the same LiveData object as the repository, so repository updates show here; it is
     * read only to decide whether a failed refresh still has data to fall back on.
     */
    private val roomHistoryContainer: MutableLiveData<RoomHistoryContainer> = roomHistoryContainerRepository.roomHistoryContainer
    val user: MutableLiveData<User> = userRepository.user

    /**
     * On user success, isNetworkRequestDone stays false until the room history request reports
     * back.
     */
    fun refreshUser(){
        try {
            userRepository.refreshUser(getApplication(),object :UserRepository.OnUserRepositoryListener{
                override fun onUserRepositorySuccess() {
                    refreshRoomHistoryContainer()
                    _eventNetworkError.value = false
                }
                override fun onUserRepositoryFailure() {
                    _eventNetworkError.value = true
                    _isNetworkRequestDone.value = true

                }

            })
            // Clears the shown flag after the request is started, so the next error can be
            // displayed.
            _isNetworkErrorShown.value = false
        }catch (e:IOException){
            // An IOException raises the error only when no user value exists yet; with a cached
            // user, the flags keep their values and the old data stays on screen.
            if (user.value == null){
                _eventNetworkError.value = true
                _isNetworkRequestDone.value = true
            }
        }
    }
    private fun refreshRoomHistoryContainer(){
        try {
            roomHistoryContainerRepository.refreshRoomHistoryContainer(getApplication(),object :
                RoomHistoryContainerRepository.OnRoomHistoryContainerRepositoryListener{
                override fun onRoomHistoryContainerRepositorySuccess() {
                    _eventNetworkError.value = false
                    _isNetworkRequestDone.value = true
                }

                override fun onRoomHistoryContainerRepositoryFailure() {
                    _eventNetworkError.value = true
                    _isNetworkRequestDone.value = true
                }
            })
            _isNetworkErrorShown.value = false
        }catch (e:IOException){
            // The same fallback rule as for the user: a cached room history hides the failure.
            if (roomHistoryContainer.value == null){
                _eventNetworkError.value = true
                _isNetworkRequestDone.value = true
            }
        }
    }
    /**
     * Marks the current error as displayed; each refresh call resets this flag to false.
     */
    fun onNetworkErrorShown(){
        _isNetworkErrorShown.value = true
    }
    class Factory(val app: Application) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Only this ViewModel class or one of its supertypes is accepted; any other requested
            // class throws.
            if (modelClass.isAssignableFrom(MessageMainFragmentVM::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return MessageMainFragmentVM(app) as T
            }
            throw IllegalArgumentException("Unable to construct viewmodel")
        }
    }
}
