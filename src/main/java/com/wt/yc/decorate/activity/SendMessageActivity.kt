/*
 * Lets the user write a message tied to one chosen project, an optional recipient group and
 * uploaded pictures, then sends it as a new message or as an edit. Text, project (proInfo),
 * selected person (peopleAdapter) and server picture ids (picIdList) are gathered in fields; the
 * send button joins them and calls either editUserMessage or sendUserMessage. All network replies
 * come back through the single handler, which switches on msg.what: the project list opens a
 * picker dialog, the classify list builds the people grid, upload replies add ids and thumbnails,
 * and send or edit replies close the screen on success. Pictures come from the camera or gallery
 * through CustomPop and are compressed or saved before being posted to Config.UPDATE_PIC_URL.
 */
package com.wt.yc.decorate.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.reflect.TypeToken
import com.wt.yc.decorate.R
import com.wt.yc.decorate.adapter.ItemClickListener
import com.wt.yc.decorate.adapter.PeopleChooseAdapter
import com.wt.yc.decorate.adapter.SendImageAdapter
import com.wt.yc.decorate.adapter.TextAdapter
import com.wt.yc.decorate.info.CommentInfo
import com.wt.yc.decorate.info.Info
import com.wt.yc.decorate.info.ProInfo
import com.wt.yc.decorate.util.Config
import com.wt.yc.decorate.util.Share
import com.wt.yc.decorate.view.CustomPop
import com.xin.lv.yang.utils.utils.BitmapUtil
import com.xin.lv.yang.utils.utils.HttpUtils
import com.xin.lv.yang.utils.utils.ImageUtil

import org.devio.takephoto.compress.CompressConfig
import org.devio.takephoto.compress.CompressImage
import org.devio.takephoto.compress.CompressImageImpl
import org.devio.takephoto.model.CropOptions
import org.devio.takephoto.model.TImage
import org.devio.takephoto.model.TResult
import org.json.JSONObject

class SendMessageActivity : ProActivity() {

    /**
     * Kept as a field so the item click inside showProListDialog can dismiss it; it is replaced
     * each time the dialog is opened.
     */
    var proDialog : Dialog ? = null
    /**
     * Stays null until a GET_CLASSIFY reply arrives; chooseCheck then returns null, so sending
     * falls back to the "all" audience.
     */
    var peopleAdapter : PeopleChooseAdapter? = null
    /**
     * Caches the first successful project list reply, so later taps on the project row reopen the
     * dialog without a new request; its indices line up with proInfoList.
     */
    var chooseProList: List<ProInfo>? = null
    /**
     * A result under this request code must carry a Bitmap in the "data" extra, which is uploaded
     * with Config.UPDATE as its what value.
     */
    val ZOOM_CODE = 882
    /**
     * Only dereferenced when the "code" extra is 3, so in that mode the "content" extra must be
     * present or the !! throws.
     */
    var info : CommentInfo?= null
    /**
     * Server ids of uploaded pictures in reply order; onDelete removes from it by the same
     * position it removes from the thumbnail adapter.
     */
    var picIdList = ArrayList<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.send_message_layout)
        findViewById<TextView>(R.id.tv_title).text = "发布消息"
        findViewById<ImageView>(R.id.image_back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                finish()
            }
        })
//接受修改的内容信息
        info = intent.getParcelableExtra("content")
        // A code of 3 selects edit mode; the send button repeats this check to choose between
        // editUserMessage and sendUserMessage.
        if (intent.getIntExtra("code",0) == 3) {
//修改
            showEditText(info!!)
        }

        findViewById<RecyclerView>(R.id.add_pic_view).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.add_pic_view).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.people_recycler_view).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.people_recycler_view).isNestedScrollingEnabled = false
        initPicAdapter()
        findViewById<LinearLayout>(R.id.pro_choose_layout).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // The project list is fetched on the first tap only; its GET_PROGRAM_LIST reply
                // fills chooseProList and opens the dialog itself.
                if (chooseProList != null) {
                    showProListDialog()
                } else {
                    send.getProgramList(Share.getUid(this@SendMessageActivity),1,50,2,handler)
                }
            }

        })
        findViewById<LinearLayout>(R.id.choose_popple).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Fetched on every tap; each reply builds a new adapter through initPeople, so any
                // earlier selection is lost.
                send.getUserClassify(handler)
            }

        })
        findViewById<Button>(R.id.button_send).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val content = findViewById<EditText>(R.id.et_content).text.toString()
                // Only an empty string is rejected; text made of spaces still passes.
                if (content == ""){
                    showToastShort("请输入您的想法和内容")
                    return
                }
                // proInfo is set only by a click in the project dialog, so a project must be
                // picked before anything is sent.
                if (proInfo != null){
                    val choose = chooseCheck()
                    val chooseId = proInfo!!.id
                    // Stays "all" when nobody is checked or the inserted "所有人" entry (id 0) is
                    // checked; checking a person with id 5 sends "5".
                    var people = "all"
                    if (choose != null && choose.id != 0) {
                        people = choose.id.toString()
                    }
                    // Joins the ids with commas, for example ["12","15"] gives "12,15"; with no
                    // pictures an empty string is sent.
                    val builder = StringBuilder()
                    if (!picIdList.isEmpty()) {
                        val size = picIdList.size
                        for (i in 0 until  size){
                            builder.append(picIdList[i])
                            if (i < picIdList.size - 1) {
                                builder.append(",")
                            }
                        }
                    }
                    if (intent.getIntExtra("code",0) == 3) {
                        // Edit mode sends the id of the message read from the "content" extra
                        // along with the new values.
                        send.editUserMessage(info!!.id,Share.getUid(this@SendMessageActivity),chooseId.toString(),
                            people,builder.toString(),content,handler)
                    } else {
                        send.sendUserMessage(Share.getUid(this@SendMessageActivity),chooseId.toString(),
                            people,builder.toString(),content,handler)
                    }

                } else {
                    showToastShort("请选择项目")
                }
            }

        })
        findViewById<EditText>(R.id.et_content).addTextChangedListener(object : TextWatcher{
            override fun onTextChanged(str: CharSequence?, start: Int, before: Int, count: Int) {

               val string = str.toString()
                if (string != "") {
                    // Shows the current length against 200, for example 37 characters gives
                    // "37/200".
                    findViewById<TextView>(R.id.tv_text_num).setText("${string.length}/200")
                } else {
                    findViewById<TextView>(R.id.tv_text_num).setText("0/200")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
    }

    /**
     * Only the text is restored; project, audience and pictures start empty, so a project must be
     * picked again before the edit can be sent.
     */
    private fun showEditText(info: CommentInfo) {
        val et = findViewById<EditText>(R.id.et_content)
        et.setText(info.getContent())
    }

    /**
     * Returns the first entry whose checkCode is 2; the item click listener in initPeople keeps at
     * most one entry at 2.
     */
    private fun chooseCheck(): ProInfo? {
        if (peopleAdapter != null) {
            for (info in peopleAdapter!!.list){
                if (info.checkCode == 2) {
                    return info
                }
            }
            return null
        } else {
            return null
        }
    }

    /**
     * checkCode 1 marks an entry as unchecked and 2 as checked; every entry is reset to 1 first,
     * so a fresh list starts with no selection.
     */
    private fun initPeople(peopleList: java.util.ArrayList<ProInfo>) {
        for (info in peopleList) {
            info.checkCode = 1
        }
        peopleAdapter = PeopleChooseAdapter(this@SendMessageActivity, peopleList)
        findViewById<RecyclerView>(R.id.people_recycler_view).adapter = peopleAdapter
        peopleAdapter!!.setListener(object : ItemClickListener{
            override fun onItemClick(position: Int) {
                // Single selection: the tapped entry becomes 2 and all others 1; tapping the
                // selected entry again leaves it selected.
                for (i in 0 until peopleList.size) {
                    if (i == position) {
                        peopleList[position].checkCode = 2
                    } else {
                        peopleList[i].checkCode = 1
                    }
                }
                peopleAdapter!!.notifyDataSetChanged()
            }

            override fun onLongClick(position: Int) {

            }

        })
    }

    var proInfo : ProInfo ?= null
    /**
     * Reused field, so it is cleared on each open to keep one row per project.
     */
    val proInfoList = ArrayList<Info>()
    private fun showProListDialog() {
        proInfoList.clear()
        val builder = AlertDialog.Builder(this@SendMessageActivity)
        val v =layoutInflater.inflate(R.layout.recycler_view_layout, null)
        val recyclerView : RecyclerView = v.findViewById(R.id.recycle_view_parent)
        recyclerView.layoutManager = LinearLayoutManager(this@SendMessageActivity)
        if (chooseProList != null) {
            for (info in chooseProList!!) {
                // Rows show the project address and keep the order of chooseProList, so a clicked
                // position maps straight back to a ProInfo.
                proInfoList.add(Info(info.address, false))
            }
        }

        val adapter = TextAdapter(this@SendMessageActivity, proInfoList,2)
        recyclerView.adapter = adapter
        adapter.setListener(object : ItemClickListener{
            override fun onItemClick(position: Int) {
                proInfo = chooseProList!![position]
                proDialog!!.dismiss()
                findViewById<TextView>(R.id.tv_choose_pro).setText(proInfo!!.address)
            }

            override fun onLongClick(position: Int) {

            }

        })
        builder.setView(v)
        proDialog = builder.create()
        proDialog!!.show()
    }

    /**
     * Seeded with one entry holding the add_pic drawable id as text; the click listener treats the
     * last position as that add tile.
     */
    val list = ArrayList<Info>()
    lateinit var pop : CustomPop
    lateinit var adapter : SendImageAdapter
    private fun initPicAdapter() {
        list.add(Info(R.drawable.add_pic.toString(), false))
        adapter = SendImageAdapter(this, list)
        findViewById<RecyclerView>(R.id.add_pic_view).adapter = adapter
        adapter.setListener(object : ItemClickListener{
            override fun onItemClick(position: Int) {
                // Only the last position opens the camera/gallery chooser; taps on picture entries
                // do nothing.
                if (position == list.size - 1 ) {
                    choose()
                }
            }

            override fun onLongClick(position: Int) {
                // Sets check on every entry except the last one, the add tile, then redraws the
                // grid.
                for (i in 0 until list.size) {
                    if (i != list.size - 1) {
                        list[i].check = true
                    }
                }
                adapter.notifyDataSetChanged()
            }

        })
        adapter.set(object : SendImageAdapter.OnDeleteListener {
            override fun onDelete(position: Int) {
                // Both lists are trimmed at the same index, which matches only while each
                // successful upload has added exactly one entry to each.
                adapter.removeData(position)
                picIdList.removeAt(position)
            }
        })


    }
    private fun choose() {
        // Dims the window to 0.6; each of the three callbacks restores it to 1.0 after dismissing
        // the popup.
        setAlpha(0.6f)
        // onRequestPermissionsResult and onActivityResult read request codes from this lateinit
        // field, so choose must have run before those callbacks arrive.
        pop = CustomPop(this)
        pop.show(object : com.wt.yc.decorate.view.CustomPop.OnCheckListener{
            override fun onCamera() {
                pop.dismiss()
                setAlpha(1.0f)
                if (pop.checkCameraPermission()) {
                    // Crops the captured photo to 800 by 800 before it reaches takeSuccess.
                    val crop = CropOptions.Builder().setWithOwnCrop(true).setOutputX(800).setOutputY(800).create()
                    val uri = BitmapUtil.getImageUri()
                    takePhoto.onPickFromCaptureWithCrop(uri, crop)
                }else {
                    // Both permissions are requested under CAMERA_PERMISSION_CODE; the answer
                    // arrives in onRequestPermissionsResult, which retries the capture when both
                    // are granted.
                    ActivityCompat.requestPermissions(this@SendMessageActivity,
                        arrayOf(Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE),
                        pop.CAMERA_PERMISSION_CODE)
                }
            }

            override fun onPhoto() {
                pop.dismiss()
                setAlpha(1.0f)
                if (pop.checkPhotoPermission()) {
                    takePhoto.onPickFromGallery()
                }else {
                    ActivityCompat.requestPermissions(this@SendMessageActivity,
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                        pop.PHOTO_PERMISSION_CODE)
                }
            }

            override fun onClose() {
                pop.dismiss()
                setAlpha(1.0f)
            }

        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == pop.CAMERA_PERMISSION_CODE) {
            // The size check guards the indexes, since a cancelled request can return an empty
            // array; both permissions must be granted to capture.
            if (grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                val crop = CropOptions.Builder().setWithOwnCrop(true).setOutputX(800).setOutputY(800).create()
                var uri = BitmapUtil.getImageUri()
                takePhoto.onPickFromCaptureWithCrop(uri, crop)
            } else {
                showToastShort("请开启相机权限和存储权限")
            }
        }else if (requestCode == pop.PHOTO_PERMISSION_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                takePhoto.onPickFromGallery()
            } else {
                showToastShort("请开启存储权限")
            }
        }
    }

    /**
     * Every image in the result is compressed with a size limit of 360000 and at most 800 pixels,
     * then each one is uploaded separately.
     */
    override fun takeSuccess(result: TResult?) {
        super.takeSuccess(result)
        val images = result!!.images
        val config = CompressConfig.Builder().setMaxSize(360000).setMaxPixel(800).create()
        CompressImageImpl.of(this@SendMessageActivity, config, images,
            object : CompressImage.CompressListener{
                override fun onCompressSuccess(images: java.util.ArrayList<TImage>?) {
                    if (images != null) {
                        for (it in images){
                            val pic =it.compressPath
                            // The reply for each upload is routed back to the handler with what
                            // value 6.
                            HttpUtils.getInstance().postPicWithCallBackFilePath(
                                Config.UPDATE_PIC_URL,pic,6,handler)
                            showLoadDialog("上传中")
                        }
                    }
                }

                override fun onCompressFailed(images: java.util.ArrayList<TImage>?, msg: String?) {
                    showToastShort("图片错误，请重新拍摄")
                }

            }).compress()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK, such as a cancelled picker, are ignored.
        if (resultCode == Activity.RESULT_OK) {

            // A camera result is read in turn from a bitmap in the "data" extra, else the returned
            // URI's path, else the file from BitmapUtil.getImageFile(); each one is saved as a
            // timestamped PNG and uploaded.
            if (requestCode == pop.CAMERA_CODE) {
                if (data != null) {
                    val bundle = data.extras
                    if (bundle != null) {
                        var bitmap = bundle.get("data") as Bitmap?
                        if (bitmap != null) {
                            val path = BitmapUtil.saveImg(bitmap, "${System.currentTimeMillis()}.png", this)
                            HttpUtils.getInstance().postPicWithCallBackFilePath(
                                Config.UPDATE_PIC_URL,path,6,handler)
                            showLoadDialog("上传中")
                        }
                    } else {
                        val uri = data.data
                        if (uri != null) {
                            ImageUtil.getInstance().loadByBitmap(this, uri.path, object : ImageUtil.OnGetBitmap{
                                override fun getBitmap(bitmap: Bitmap?) {
                                    if (bitmap != null) {
                                        val path = BitmapUtil.saveImg(bitmap, "${System.currentTimeMillis()}.png", this@SendMessageActivity)
                                        HttpUtils.getInstance().postPicWithCallBackFilePath(
                                            Config.UPDATE_PIC_URL,path,6,handler)
                                        showLoadDialog("上传中")
                                    } else {
                                        showToastShort("图片错误，请重新拍摄")
                                    }
                                }

                            })
                        } else {
                            val photoFile = BitmapUtil.getImageFile()
                            if (photoFile.exists()) {
                                ImageUtil.getInstance().loadByBitmap(this, photoFile.absolutePath, object : ImageUtil.OnGetBitmap{
                                    override fun getBitmap(bitmap: Bitmap?) {
                                        if (bitmap != null) {
                                            val path = BitmapUtil.saveImg(bitmap, "${System.currentTimeMillis()}.png", this@SendMessageActivity)
                                            HttpUtils.getInstance().postPicWithCallBackFilePath(
                                                Config.UPDATE_PIC_URL,path,6,handler)
                                            showLoadDialog("上传中")
                                        } else {
                                            showToastShort("图片错误，请重新拍摄")
                                        }
                                    }

                                })
                            }
                        }
                    }
                } else {
                    // With no Intent returned, only the photo file is checked; the "处理中" dialog is
                    // replaced by "上传中" once the bitmap has loaded.
                    val photoFile = BitmapUtil.getImageFile()
                    if (photoFile.exists()) {
                        showLoadDialog("处理中")
                        ImageUtil.getInstance().loadByBitmap(this, photoFile.absolutePath, object : ImageUtil.OnGetBitmap{
                            override fun getBitmap(bitmap: Bitmap?) {
                                if (bitmap != null) {
                                    removeLoadDialog()
                                    val path = BitmapUtil.saveImg(bitmap, "${System.currentTimeMillis()}.png", this@SendMessageActivity)
                                    HttpUtils.getInstance().postPicWithCallBackFilePath(
                                        Config.UPDATE_PIC_URL,path,6,handler)
                                    showLoadDialog("上传中")
                                } else {
                                    showToastShort("图片错误，请重新拍摄")
                                }
                            }

                        })
                    }
                }
            } else if (requestCode == ZOOM_CODE) {
                // Both the Intent and its extras are required here; either being null throws.
                val bundle = data!!.extras!!
                val bitmap = bundle.getParcelable<Bitmap>("data")
                val path = BitmapUtil.saveImg(bitmap!!, "${System.currentTimeMillis()}.png", this)
                HttpUtils.getInstance().postPicWithCallBackFilePath(Config.UPDATE_PIC_URL,path,Config.UPDATE,handler)
                showLoadDialog("上传中")
            } else if (requestCode == pop.PHOTO_CODE) {
                // The Uris are read from EXTRA_RETURN_RESULT and their path is posted directly as
                // a file path, one upload per Uri under a single loading dialog.
                val picArray = data!!.getParcelableArrayListExtra<Uri>(Intent.EXTRA_RETURN_RESULT)
                showLoadDialog("上传中")
                for (it in picArray!!){
                    HttpUtils.getInstance().postPicWithCallBackFilePath(
                        Config.UPDATE_PIC_URL,it.path,6,handler)
                }
            }
        }
    }

    /**
     * Bound to the main looper, so every branch may touch views; each message's obj must be a
     * String, or the cast throws.
     */
    private val handler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val result = msg.obj as String
            Log.i("result", "项目-----$result")
            // what values: 6 is an image upload, 7 the project list, 9 the people list, 19 the
            // send result and 24 the edit result. Any other value is ignored.
            when(msg.what) {
                Config.UPDATE -> {
                    removeLoadDialog()
                    // The upload reply is expected as JSON, then "---", then a local path;
                    // "{...}---/sdcard/a.png" shows /sdcard/a.png, while an empty path shows
                    // Config.IP plus the server "pic" value.
                    val results = result.split("---")
                    val obj = JSONObject(results[0])
                    if (obj.optInt("code") == Config.SUCCESS) {
                        val id = obj.optInt("id")
                        // The id is stored only on success, alongside the thumbnail added by
                        // updatePic, which keeps picIdList aligned with the grid.
                        picIdList.add(id.toString())
                        val pic = obj.optString("pic")
                        if (results[1] != "") {
                            val info = Info(results[1], false)
                            adapter.updatePic(info)
                        } else {
                            val info = Info(Config.IP + pic, false)
                            adapter.updatePic(info)
                        }
                        showToastShort("上传成功")
                    } else {
                        showToastShort("上传失败，请重新上传")
                    }
                }
                Config.GET_PROGRAM_LIST -> {
                    val obj = JSONObject(result)
                    if (obj.optInt("code") == Config.SUCCESS) {
                        // An empty list string opens no dialog and leaves chooseProList null, so
                        // the next tap on the project row requests the list again.
                        val res = obj.optJSONObject("result")!!.optString("list")
                        if (res != "") {
                            val protectList : List<ProInfo> = gson.fromJson(res,
                                object : TypeToken<List<ProInfo>>() {}.type)
                            chooseProList = protectList
                            showProListDialog()
                        }
                    }
                }
                Config.GET_CLASSIFY -> {
                    val obj = JSONObject(result)
                    if (obj.optInt("code") == Config.SUCCESS) {
                        val peopleR = obj.optString("result")
                        val peopleList : ArrayList<ProInfo> = gson
                            .fromJson(peopleR, object : TypeToken<ArrayList<ProInfo>>(){}.type)
                        // An "所有人" entry with id 0 is put at index 0; the send button maps id 0 to
                        // "all".
                        val all = ProInfo()
                        all.title = "所有人"
                        all.id = 0
                        peopleList.add(0,all )
                        initPeople(peopleList)
                    }

                }
                // Send and edit replies share one path: the screen closes only on success, and the
                // server "msg" is shown as a toast either way.
                Config.USER_MESSAGE, Config.EDIT_MESSAGE -> {
                    val obj = JSONObject(result)
                    if (obj.optInt("code") == Config.SUCCESS) {
                        finish()
                    }
                    showToastShort(obj.optString("msg"))
                }
            }
        }
    }
}
