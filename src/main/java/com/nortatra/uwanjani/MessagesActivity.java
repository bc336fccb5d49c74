/*
 * Shows the logged-in user's messages and lets them write new ones with optional photos. On
 * creation it checks the login, reads the user and route, builds the views and the view model,
 * then requests the list. One LiveData observer handles both the list load (LOADING, SUCCESS,
 * ERROR) and the send (CREATING, CREATED, ERROR), and uses wasCreating to route each ERROR.
 * Sending runs MessageBuilderTask through SabianAsyncTask to copy the compose modal into a
 * SabianMessage with Base64 photos, then posts it with form fields. The compose modal is shared
 * state: onActivityResult adds captured or picked photos to it, and each successful load pushes
 * recipients into it.
 */
package com.nortatra.uwanjani;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.dorbevan.controls.SabianButtonFloat;
import com.dorbevan.controls.SabianRecyclerMarginTopDecorator;
import com.dorbevan.utilities.SabianErrorView;
import com.dorbevan.utilities.SabianToast;
import com.dorbevan.utilities.SabianUtilities;
import com.dorbevan.utilities.threads.Callback;
import com.dorbevan.utilities.threads.SabianAsyncTask;
import com.nortatra.uwanjani.adapters.messages.MessagesRecyclerAdapter;
import com.nortatra.uwanjani.adapters.photos.models.PhotoItem;
import com.nortatra.uwanjani.controls.recyclerview.DrawerMarginDividerDecorator;
import com.nortatra.uwanjani.helpers.NortatraHelper;
import com.nortatra.uwanjani.liveData.StateData;
import com.nortatra.uwanjani.modals.messages.MessageModal;
import com.nortatra.uwanjani.modals.messages.NewMessageModal;
import com.nortatra.uwanjani.structures.MessageData;
import com.nortatra.uwanjani.structures.SabianMessage;
import com.nortatra.uwanjani.structures.SabianRegion;
import com.nortatra.uwanjani.structures.SabianUser;
import com.nortatra.uwanjani.viewModels.MessagesViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class MessagesActivity extends SabianActivity implements NewMessageModal.OnModalListener{

    private ViewGroup mainContainer;
    private RecyclerView rclMessages;
    private MessagesRecyclerAdapter adapter;
    private SwipyRefreshLayout srlRefresh;
    private SabianErrorView errorView;
    private SabianButtonFloat btnAdd;
    /**
     * Compose dialog. It is null until the add button is first tapped and is replaced by a new
     * instance on each tap, so later callbacks act on the latest one.
     */
    private NewMessageModal addMessageModal;

    private MessagesViewModel viewModel;
    private ArrayList<SabianMessage> messages;
    private MessageData messageData;
    /**
     * Users from the last successful load. It starts empty, so a modal opened before any load gets
     * an empty list rather than null.
     */
    private ArrayList<SabianUser> recipients = new ArrayList<>();

    /**
     * Stays null when the user has no route, and loadMessagesOnline then sends RouteID "-1".
     */
    private SabianRegion currentRoute;
    private SabianUser currentUser;

    /**
     * True while a swipe refresh drives the load. In that case showLoader skips the blocking
     * dialog and hideLoader stops the swipe spinner instead, then resets this flag.
     */
    private boolean isRefresh = false;
    /**
     * Set on CREATING and cleared on CREATED or ERROR. An ERROR that arrives while it is set is
     * treated as a failed send and shown in the modal; otherwise it is treated as a failed list
     * load.
     */
    private boolean wasCreating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaves before setContentView when nobody is logged in, so no views or view model are
        // created. The return is needed because finish does not stop the rest of onCreate.
        if(NortatraHelper.isUserLoggedIn() == false){
            SabianUtilities.DisplayMessage(this,"Please log in to continue");
            finish();
            return;
        }

        currentUser = NortatraHelper.getCurrentUser();
        // Only a user with a route sets currentRoute; otherwise the field keeps its null default.
        if(currentUser.hasRoute()) currentRoute = currentUser.getRoute(false);

        setContentView(R.layout.activity_messages);
        initMenu();
        // Views must exist before the observer and the load, because the observer's callbacks use
        // the error view, the list and the refresh layout assigned here.
        initElements();
        // The view model has to be created before loadMessagesOnline, which calls viewModel.get.
        initViewModel();
        loadMessagesOnline();
    }


    private void initViewModel(){
        viewModel = ViewModelProviders.of(this).get(MessagesViewModel.class);
        viewModel.getData().observe(this, new Observer<StateData<MessageData>>() {
            @Override
            public void onChanged(StateData<MessageData> data) {
                StateData.Response<MessageData> response = data.getResponse();

                switch (data.getStatus()){
                    // States for a send: the loader is shown inside the compose modal, and on
                    // success the modal is closed after a success toast.
                    case CREATING:
                        wasCreating = true;
                        addMessageModal.showLoader("Sending message online");
                        break;
                    case CREATED:
                        wasCreating = false;
                        addMessageModal.hideLoader();
                        SabianUtilities.DisplayMessage(MessagesActivity.this, "Message has been sent", SabianToast.MessageType.SUCCESS);
                        addMessageModal.dismiss();
                        break;
                    case LOADING:
                        // The error view is hidden first so the loading dialog is not drawn over
                        // an earlier failure.
                        hideErrorMessage();
                        showLoader();
                        break;
                    case SUCCESS:
                        hideLoader();
                        hideErrorMessage();
                        try {
                            //Set up messages
                            messageData = response.getData();
                            SabianMessage[] messages= messageData.messages;

                            recipients = new ArrayList<>();
                            if(messageData != null){
                                List<SabianUser> users = Arrays.asList(messageData.users);
                                recipients.addAll(users);
                                if(addMessageModal != null) addMessageModal.setRecipients(recipients);
                            }
                            setUpMessages(messages);

                        }catch (Exception e){
                            showErrorMessage("Error", "Could not load messages. Please retry");
                            SabianUtilities.WriteLog(e.getMessage());
                            e.printStackTrace();
                        }
                        break;
                    case ERROR:
                        // A failed send keeps the compose modal open and shows a toast with the
                        // title and message. A failed load clears the loader and goes through
                        // showErrorMessage.
                        String title = response.getTitle();
                        String message = response.getMessage();
                        if(!wasCreating){
                            hideLoader();
                            showErrorMessage(title,message);
                        } else{
                            addMessageModal.hideLoader();
                            SabianUtilities.DisplayMessage(MessagesActivity.this, title + " " + message);
                        }
                        wasCreating = false;
                        break;
                }

            }
        });
    }

    private void initElements(){
        mainContainer =findViewById(R.id.ll_MessagesContainer);
        srlRefresh = findViewById(R.id.swrl_MessagesRefresh);
        srlRefresh.setColorSchemeColors(getResources().getColor(R.color.uwanjani_theme_color));
        srlRefresh.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Marks this load as a refresh so the blocking dialog is skipped and the spinner
                // is stopped when the result arrives.
                isRefresh = true;
                loadMessagesOnline();
            }
        });

        // The error view sits inside mainContainer. Its retry button reloads without setting
        // isRefresh, so the loading dialog is shown for a retry.
        errorView = new SabianErrorView(this);
        errorView.setParentContainer(mainContainer);
        errorView.setShowRetryButton(true);
        errorView.setOnErrorButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMessagesOnline();
            }
        });

        btnAdd = findViewById(R.id.btn_MessagesAdd);
        btnAdd.setImageVector(R.drawable.vc_edit_white, R.color.uwanjani_white_color);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewMessageModal();
            }
        });

        rclMessages = findViewById(R.id.rcl_Messages);
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL,false);
        rclMessages.setLayoutManager(manager);
        // Each item gets a top margin of message_margin_size plus a divider drawn by
        // DrawerMarginDividerDecorator.
        int margin = getResources().getDimensionPixelSize(R.dimen.message_margin_size);
        rclMessages.addItemDecoration(new SabianRecyclerMarginTopDecorator(margin));
        rclMessages.addItemDecoration(new DrawerMarginDividerDecorator(this, R.drawable.messages_divider));

        // Starts empty so showErrorMessage can check its size before the first load finishes.
        messages = new ArrayList<SabianMessage>();
    }

    private void showNewMessageModal(){
        // A fresh modal is built on each tap and given the current recipients, with this activity
        // as the listener for send.
        addMessageModal = new NewMessageModal(this);
        addMessageModal.setRecipients(recipients);
        addMessageModal.setOnModalListener(this);
        addMessageModal.show();
    }

    private void loadMessagesOnline(){
        // All values are sent as strings. For example, a user with no route produces RouteID "-1".
        HashMap<String, String> data = new HashMap<>();
        data.put("UserID", currentUser.UserID + "");
        data.put("CompanyID",currentUser.companyID + "");
        data.put("RouteID", currentRoute != null?"" + currentRoute.RouteID : "-1");
        viewModel.get(data);
    }

    private void setUpMessages(SabianMessage[] messageRecords){
        // Replaces the list and builds a new adapter instead of updating the old one, so the click
        // listener below is attached again each time. An empty array leaves messages empty, so
        // showErrorMessage shows "0 results" in the full error view.
        messages = new ArrayList<SabianMessage>();
        messages.addAll(Arrays.asList(messageRecords));
        if(messageRecords.length <= 0) showErrorMessage("0 results", "0 messages found");

        adapter = new MessagesRecyclerAdapter(messages);
        rclMessages.setAdapter(adapter);

        adapter.setOnMessageItemSelectListener(new MessagesRecyclerAdapter.OnMessageItemSelectListener() {
            @Override
            public void onSelect(SabianMessage message, int position) {
                // Builds a read-only detail dialog. A message with no sender gets an empty title,
                // and its photos are shown with deletion turned off.
                MessageModal modal = new MessageModal(MessagesActivity.this);
                SabianUser sender = message.getSender();
                if(sender != null){
                    modal.setTitle(sender.getNames());
                    modal.setIconUrl(sender.getPhotoUrl());
                } else modal.setTitle("");

                modal.setSubject("Message Type : " + message.getType().getName());
                modal.setMessage(message.getMessage());
                modal.setDate(message.getDateCreated().toString("dd EEEE MM YYYY hh:mm a"));

                if(message.hasPhotos()){
                    ArrayList<PhotoItem> photoItems = new ArrayList<>();
                    for (String photo:message.getPhotos()){
                        PhotoItem item = new PhotoItem()
                                .setSource(photo)
                                .setAllowDelete(false);
                        photoItems.add(item);
                    }

                    modal.setPhotoItems(photoItems);
                }


                modal.show();
            }
        });
    }

    private void showLoader(){
        if(!isRefresh) SabianUtilities.showLoadingDialog(this, "Loading messages");
    }

    private void hideLoader(){
        if(!isRefresh) SabianUtilities.hideLoadingDialog();
        else{
            isRefresh = false;
            srlRefresh.setRefreshing(false);
        }
    }

    private void showErrorMessage(String title, String subTitle){
        // When messages are already listed, an error is shown as a toast so the list stays
        // visible. The full error view appears only when there are no messages.
        if(messages.size() > 0){
            SabianUtilities.DisplayMessage(this, title + " " + subTitle);
            return;
        }
        errorView.setErrorTitle(title);
        errorView.setErrorSubTitle(subTitle);
        errorView.showError();
    }

    private void hideErrorMessage(){
        // Only hides the view when it is open, so calling this during every load is harmless.
        if(errorView.isOpen()) errorView.hideError();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera capture result
        if(requestCode == NewMessageModal.INTENT_ADD_MESSAGE_PHOTO){
            if(resultCode != RESULT_OK) return;
            try {
                addMessageModal.addPhotoItem();
                SabianUtilities.WriteLog("Photo taken");
            }catch (Exception e){
                e.printStackTrace();
                SabianUtilities.WriteLog("Photos error bro " + e.getMessage());
            }
        }

        // Gallery picks from ImagePicker are checked separately, and each chosen image is added to
        // the compose modal in the order returned.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            List<Image> images = ImagePicker.getImages(data);
            for(Image i : images){
                addMessageModal.addPhotoItem(i);
            }
        }
    }

    /**
     * Callable that copies the compose modal and currentUser into a new SabianMessage. It reads
     * them when call runs, not when the task is constructed.
     */
    private class MessageBuilderTask implements Callable<SabianMessage>{

        private SabianMessage message;

        public MessageBuilderTask(){

        }

        @Override
        public SabianMessage call() throws Exception{
            message = new SabianMessage();
            message.CompanyID =currentUser.companyID;
            message.UserID = currentUser.UserID;

            // The recipient is left unset when none was chosen, and sendMessageOnline then leaves
            // the Recipient field out of the post.
            if(addMessageModal.getRecipient() != null) message.recipient = addMessageModal.getRecipient();
            message.sender = currentUser;
            message.source = "android";
            message.message = addMessageModal.getMessage();
            message.dateCreated = SabianUtilities.getCurrentDateString();

            crunchPhotos();
            return message;
        }


        /**
         * Reads each photo URI to bytes with getImageBytesFromUri, passing true and 10, then
         * Base64-encodes them. A photo that fails to read is logged and skipped, so photos can
         * hold fewer entries than the modal (for example 2 of 3). With no photos it returns early
         * and message.photos stays unset.
         */
        private synchronized void crunchPhotos()throws Exception{
            if(addMessageModal.getPhotoItems().size() <= 0) return;
            ArrayList<String> images = new ArrayList<>();
            for(PhotoItem item : addMessageModal.getPhotoItems()){
                SabianUtilities.WriteLog("Adding photo to process queue " + item.getUri().toString());
                try {
                    byte[] bytes = SabianUtilities.getImageBytesFromUri(MessagesActivity.this, item.getUri(), true, 10);
                    images.add(Base64.encodeToString(bytes, Base64.DEFAULT));
                }catch (Exception e){
                    SabianUtilities.WriteLog("Could not decode photo. Seems it doesn't exist");
                    e.printStackTrace();
                }

            }
            SabianUtilities.WriteLog(String.format("Decoded %d of %d decoded images ready to be sent",images.size(),addMessageModal.getPhotoItems().size()));

            //add them to the message
            message.photos = images.toArray(new String[images.size()]);
        }


    }

    private void initSendMessageOnline(){
        // An empty message is rejected before any photo work starts.
        if(SabianUtilities.IsStringEmpty(addMessageModal.getMessage())){
            SabianUtilities.DisplayMessage(this,"Message is empty");
            return;
        }

        SabianAsyncTask asyncTask = new SabianAsyncTask();
        // Any exception from the task, including one from photo reading, reaches onError. onError
        // hides the modal loader and shows the photo error toast.
        asyncTask.executeAsync(new MessageBuilderTask(), new Callback<SabianMessage>() {
            @Override
            public void onBefore(){
                addMessageModal.showLoader("Processing...");
            }
            @Override
            public void onComplete(SabianMessage data) {
                sendMessageOnline(data);
            }

            @Override
            public void onError(Throwable t) {
                addMessageModal.hideLoader();
                SabianUtilities.DisplayMessage(MessagesActivity.this, "Could not decode photos. Please try again");
                t.printStackTrace();
            }
        });
    }

    /**
     * The text fields travel in the map and the whole message object is passed alongside them to
     * viewModel.post. RegionID is read again from currentUser.getRoute(false), not from
     * currentRoute.
     */
    private void sendMessageOnline(SabianMessage message){
        HashMap<String, String> map = new HashMap<>();
        map.put("UserID",currentUser.UserID + "");
        map.put("Message", message.message);
        map.put("DeviceTime", message.dateCreated);
        map.put("Source", message.source);
        map.put("CompanyID", currentUser.companyID + "");
        if(message.recipient != null) map.put("Recipient", message.recipient.UserID + "");
        if(currentUser.hasRoute()) map.put("RegionID", currentUser.getRoute(false).RouteID + "");
        viewModel.post(message, map);
    }

    /**
     * Send button of the compose modal; cancel and open need no action in this activity.
     */
    @Override
    public void onClickSend(NewMessageModal modal) {
        initSendMessageOnline();

    }

    @Override
    public void onCancelClick(NewMessageModal modal) {

    }

    @Override
    public void onOpen(NewMessageModal modal) {

    }
}
