/*
 * A screen for writing and sending a message with text, uploaded pictures, a chosen project and an
 * optional group of people. Each picked or captured image is compressed or saved, then posted
 * through HttpUtils. The reply comes back on the main-thread handler, which stores the server
 * picture id in picIdList and adds a thumbnail to list through the adapter. The project list and
 * the people groups are fetched only when their rows are tapped, and their replies fill a dialog
 * or a grid. Sending joins the text, project id, checked group id and picture ids, then locks the
 * button until the handler gets the reply; a successful reply clears the form.
 */
package com.wt.yc.decorate.fragment

import android.Manifest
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
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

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

/**
 * 发布留言
 */
class ProSendMessageFragment : ProFragment() {


    @BindView(R.id.image_back)
    lateinit var imaegBack: ImageView

    @BindView(R.id.tv_title)
    lateinit var tvTitle: TextView

    @BindView(R.id.pro_choose_layout)
    lateinit var proChooseLayout: LinearLayout

    @BindView(R.id.add_pic_recycler_view)
    lateinit var addPicView: RecyclerView

    @BindView(R.id.et_content)
    lateinit var etContent: EditText

    @BindView(R.id.tv_text_num)
    lateinit var tvTextNum: TextView

    @BindView(R.id.choose_people)
    lateinit var choosePeople: LinearLayout

    @BindView(R.id.tv_choose_pro)
    lateinit var tvChoosePro: TextView

    @BindView(R.id.people_recycler)
    lateinit var peopleRecycler: RecyclerView

    @BindView(R.id.button_send)
    lateinit var buttonSend: Button

    var info: CommentInfo? = null

    /**
     * Server ids of uploaded pictures, kept in upload order and joined with commas when sending; a
     * picture's index should match its tile's index in list.
     */
    var picIdList = ArrayList<String>()

    /**
     * Null until the first project reply that has a list; after that, tapping the project row
     * reopens the dialog without fetching again.
     */
    var chooseProList: List<ProInfo>? = null

    /**
     * Kept as a field so the item click inside the dialog can dismiss it.
     */
    var proDialog: Dialog? = null

    /**
     * One row per project address, rebuilt each time the dialog opens, so row position equals the
     * index in chooseProList.
     */
    val proInfoList = ArrayList<Info>()

    /**
     * The selected project. Send refuses to run while it is null, and a successful send resets it
     * to null.
     */
    var proInfo: ProInfo? = null

    /**
     * Image tiles for SendImageAdapter. The last entry is the add tile created in initPicAdapter,
     * so a click on the last position opens the picker.
     */
    val list = ArrayList<Info>()

    /**
     * Null until the people reply arrives; until then chooseCheck returns null and the message
     * goes to "all".
     */
    var peopleAdapter: PeopleChooseAdapter? = null

    var adapter: SendImageAdapter? = null

    // 6: picture upload, 7: project list, 9: people list, 19: send result
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // Every branch expects obj to be a String; a message with null or another type throws
            // here.
            val result = msg!!.obj as String
            Log.i("result", "项目-----$result")
            when (msg.what) {
                Config.UPDATE -> {
                    removeLoadDialog()
                    // response and local file path joined by "---"
                    val re = result.split("---")
                    // The JSON part is re[0] and the local path is re[1]. For example,
                    // {"code":…,"id":15}---/x/a.png adds "15" to picIdList and a tile showing
                    // /x/a.png. A reply without an id adds "0", because optInt returns 0 for a
                    // missing key.
                    val job = JSONObject(re[0])
                    if (job.optInt("code") == Config.SUCCESS) {
                        val picId = job.optInt("id")
                        picIdList.add(picId.toString())
                        adapter!!.updatePic(Info(re[1],false))
                        showToastShort(activity!!, "上传成功")
                    }else{
                        showToastShort(activity!!,"上传失败，请重新上传")
                    }
                }
                Config.GET_PROGRAM_LIST -> {
                    removeLoadDialog()
                    val job = JSONObject(result)
                    if (job.optInt("code") == Config.SUCCESS) {//成功
                        val resultArea = job.optJSONObject("result")
                        // optString returns an empty string when "list" is missing, so no dialog
                        // opens and the cache stays null; the next tap fetches again.
                        val list = resultArea.optString("list")
                        if (list != "") {
                            val proList: List<ProInfo> = gson.fromJson(list,
                                    object : TypeToken<List<ProInfo>>() {}.type)
                            chooseProList = proList
                            showProListDialog()
                        }
                    }
                }
                Config.GET_CLASSIFY -> {
                    removeLoadDialog()
                    val job = JSONObject(result)
                    if (job.optInt("code") == Config.SUCCESS) {
                        // An extra entry with id 0 is put first in the parsed groups, and send
                        // maps id 0 to "all". Each reply builds a new adapter through initPeople,
                        // so an earlier selection is dropped.
                        val resultArea = job.optString("result")
                        val peopleList: ArrayList<ProInfo> = gson.fromJson(resultArea,
                                object : TypeToken<ArrayList<ProInfo>>() {}.type)
                        val info = ProInfo()
                        info.id = 0
                        info.title = "所有人"
                        peopleList.add(0, info)
                        initPeople(peopleList)
                    }
                }
                Config.USER_MESSAGE -> {
                    removeLoadDialog()
                    val job = JSONObject(result)
                    // A refused send can be tried again too.
                    buttonSend.isClickable = true
                    // The server's msg is shown as a toast whether the send worked or not.
                    if (job.optInt("code") == Config.SUCCESS) {
                        clearAllData()
                    }
                    showToastShort(activity!!, job.optString("msg"))
                }
                else -> {

                }
            }
        }
    }

    /**
     * Resets the form after a successful send. picIdList and the tiles are cleared together so
     * their indices stay matched; for example, list [a, b, add] becomes [add].
     */
    private fun clearAllData() {
        etContent.setText("")
        tvTextNum.text = "0/200"
        proInfo = null
        tvChoosePro.text = ""
        // checkCode 1 means not chosen and 2 means chosen, as used by initPeople and chooseCheck.
        peopleAdapter?.list?.forEach { it.checkCode = 1 }
        peopleAdapter?.notifyDataSetChanged()
        picIdList.clear()
        // Keeps the trailing add tile.
        list.subList(0, list.size - 1).clear()
        adapter!!.notifyDataSetChanged()
    }

    /**
     * Assigned only in choose(). onRequestPermissionsResult and onActivityResult read its request
     * codes, so they need choose() to have run on this instance.
     */
    lateinit var pop: CustomPop
    /**
     * Request code that onActivityResult checks for a result carrying a cropped bitmap.
     */
    private val ZOOM_CODE = 881

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.send_message_layout, container, false)
        ButterKnife.bind(this, view)
        imaegBack.visibility = View.GONE
        tvTitle.text = "发布"
        // Both grids show four items per row. Nested scrolling is off so the grids scroll with the
        // outer layout.
        addPicView.layoutManager = GridLayoutManager(activity, 4)
        addPicView.isNestedScrollingEnabled = false
        peopleRecycler.layoutManager = GridLayoutManager(activity, 4)
        peopleRecycler.isNestedScrollingEnabled = false
        // Emptied before initPicAdapter appends the add tile, so a view created again does not
        // keep old tiles or a second add tile.
        list.clear()
        initPicAdapter()
        initClick()
        return view
    }

    private fun initClick() {
        proChooseLayout.setOnClickListener {
            if (chooseProList != null) {
                showProListDialog()
            } else {
                // The reply is handled by the handler's project-list branch, which caches the list
                // and opens the dialog.
                send.getProgramList(
                        Share.getUid(activity!!), 1, 50, 2, handler
                )
            }
        }
        choosePeople.setOnClickListener {
            // Every tap fetches again and rebuilds the people grid.
            send.getUserClassify(handler)
        }
        buttonSend.setOnClickListener {
            // The checks run in order: the text must not be empty, a project must be chosen, and
            // at least one picture must be uploaded. Each failed check shows a toast and sends
            // nothing.
            if (etContent.text.toString() != "") {

                if (proInfo != null) {
                    val tt = etContent.text.toString()
                    val peopleInfo = chooseCheck()
                    val pid = proInfo!!.id
                    // No people adapter, nothing checked, or the id 0 entry gives "all". A checked
                    // entry with id 12 gives "12".
                    val userType = if (peopleInfo == null || peopleInfo.id == 0) {
                        "all"
                    } else {
                        peopleInfo.id.toString()
                    }
                    val builder = StringBuilder()
                    if (picIdList.isNotEmpty()) {
                        // Joins the ids with commas and no trailing comma; for example, ["3","8"]
                        // becomes "3,8".
                        for (i in 0 until picIdList.size) {
                            builder.append(picIdList[i])
                            if (i < picIdList.size - 1) {
                                builder.append(",")
                            }
                        }
                    } else {
                        // Nothing is sent without a picture.
                        showShortToast(activity!!, "请上传图片")
                        return@setOnClickListener
                    }
                    send.sendUserMessage(
                            Share.getUid(activity!!), pid.toString(), userType,
                            builder.toString(), tt, handler
                    )
                    showLoadDialog(activity!!, "正在发布")
                    // Disabled while the request is pending so repeated taps cannot post the same
                    // message twice. The reply enables it again.
                    buttonSend.isClickable = false
                } else {
                    showToastShort(activity!!, "请选择项目")
                }
            } else {
                showToastShort(activity!!, "请输入您的想法和内容")
            }
        }
        etContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // The counter shows the current length over 200. This code only shows the count; it
            // does not cut the text.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val tt = p0.toString()
                if (tt != "") {
                    val len = tt.length
                    tvTextNum.text = "$len/200"
                }
            }
        })
    }

    /**
     * Returns the first entry with checkCode 2. The item click in initPeople leaves at most one
     * such entry, so this is the single choice.
     */
    private fun chooseCheck(): ProInfo? {
        if (peopleAdapter != null) {
            val list = peopleAdapter!!.list
            for (info in list) {
                if (info.checkCode == 2) {
                    return info
                }
            }
        }
        return null
    }

    fun initPicAdapter() {
        // The add tile's Info holds the drawable resource id as a string.
        list.add(
                Info(
                        R.drawable.add_pic.toString(),
                        false
                )
        )
        adapter = SendImageAdapter(activity!!, list)
        addPicView.adapter = adapter!!
        adapter!!.setListener(object : ItemClickListener {
            // A long press sets check on every picture tile but leaves the last, add tile
            // unchanged.
            override fun onLongClick(position: Int) {
                for (i in 0 until list.size) {
                    if (i != list.size - 1) {
                        list[i].check = true
                    }
                }
                adapter!!.notifyDataSetChanged()
            }

            override fun onItemClick(position: Int) {
                if (position == list.size - 1) {
                    choose()
                }
            }
        })
        adapter!!.set(object : SendImageAdapter.OnDeleteListener {
            // Removes the tile and the picture id at the same position, which relies on tiles and
            // ids being stored in the same order.
            override fun onDelete(position: Int) {
                adapter!!.removeData(position)
                picIdList.removeAt(position)
            }
        })

    }

    /**
     * Dims the window to 0.6 alpha while the picker popup is open; every way of closing it sets
     * the alpha back to 1.0.
     */
    private fun choose() {
        setAlpha(activity!!, 0.6f)
        pop = CustomPop(activity!!)
        pop.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                setAlpha(activity!!, 1.0f)
            }
        })
        pop.show(object : CustomPop.OnCheckListener {
            override fun onCamera() {
                pop.dismiss()
                setAlpha(activity!!, 1.0f)
                if (pop.checkCameraPermission()) {
                    // The camera shot is cropped with the library's own cropper to an 800 by 800
                    // output.
                    val crop = CropOptions.Builder()
                            .setWithOwnCrop(true)
                            .setOutputX(800)
                            .setOutputY(800)
                            .create()
                    val uri = BitmapUtil.getImageUri()
                    takePhoto.onPickFromCaptureWithCrop(uri, crop)
                } else {
                    // Without permission, the request goes out with the popup's code, and
                    // onRequestPermissionsResult repeats the same camera action once the
                    // permissions are granted.
                    requestPermissions(arrayOf(
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    ), pop.CAMERA_PERMISSION_CODE
                    )
                }
            }

            override fun onPhoto() {
                pop.dismiss()
                setAlpha(activity!!, 1.0f)
                if (pop.checkPhotoPermission()) {
                    takePhoto.onPickFromGallery()
                } else {
                    requestPermissions(arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE

                    ), pop.PHOTO_PERMISSION_CODE
                    )
                }
            }

            override fun onClose() {
                pop.dismiss()
                setAlpha(activity!!, 1.0f)
            }
        })
    }

    /**
     * Repeats the camera or gallery action that was waiting for permission. The camera branch
     * reads grantResults[0] and [1] in the order the two permissions were requested.
     */
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == pop.CAMERA_PERMISSION_CODE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                val crop = CropOptions.Builder()
                        .setWithOwnCrop(true)
                        .setOutputX(800)
                        .setOutputY(800)
                        .create()
                val uri = BitmapUtil.getImageUri()
                takePhoto.onPickFromCaptureWithCrop(uri, crop)
            } else {
                showToastShort(activity!!, "请开启相机和存储权限")
            }
        } else if (requestCode == pop.PHOTO_PERMISSION_CODE) {
            // The gallery request asked for one permission, so only index 0 is checked.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto.onPickFromGallery()
            } else {
                showToastShort(activity!!, "请开启存储权限")
            }
        }
    }

    /**
     * Builds a new dialog each time from chooseProList. A tapped row's position indexes
     * chooseProList directly, and the row label and the chosen label both show the address.
     */
    private fun showProListDialog() {
        proInfoList.clear()
        val builder = AlertDialog.Builder(activity)
        val view = layoutInflater.inflate(R.layout.recycler_view_layout, null)
        val recycler = view.findViewById<RecyclerView>(R.id.recycle_view_parent)
        recycler.layoutManager = LinearLayoutManager(activity)
        if (chooseProList != null) {
            for (info in chooseProList!!) {
                proInfoList.add(Info(info.address, false))
            }
        }
        val adapter = TextAdapter(activity!!, proInfoList, 2)
        recycler.adapter = adapter
        adapter.setListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                proInfo = chooseProList!![position]
                proDialog!!.dismiss()
                tvChoosePro.text = proInfo!!.address
            }

            override fun onLongClick(position: Int) {

            }
        })
        builder.setView(view)
        proDialog = builder.create()
        proDialog!!.show()
    }

    /**
     * Starts with every entry not chosen and makes the choice single-select. For example, with
     * three entries, tapping position 1 gives codes [1, 2, 1].
     */
    private fun initPeople(peopleList: ArrayList<ProInfo>) {
        for (info in peopleList) {
            info.checkCode = 1
        }
        peopleAdapter = PeopleChooseAdapter(activity!!, peopleList)
        peopleRecycler.adapter = peopleAdapter
        peopleAdapter!!.setListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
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

    /**
     * Compresses each returned image using a size limit of 360 * 1000 = 360000 and a pixel limit
     * of 800.
     */
    override fun takeSuccess(result: TResult?) {
        super.takeSuccess(result)
        val images = result!!.images
        val config = CompressConfig.Builder()
                .setMaxSize(360 * 1000).setMaxPixel(800).create()
        CompressImageImpl.of(
                activity, config, images,
                object : CompressImage.CompressListener {
                    override fun onCompressSuccess(images: ArrayList<TImage>?) {
                        // Each compressed image is posted on its own and shows the loading dialog.
                        // Each reply in the handler's upload branch removes the dialog.
                        if (images != null) {
                            for (image in images) {
                                val path = image.compressPath
                                HttpUtils.getInstance().postPicWithCallBackFilePath(
                                        Config.UPDATE_PIC_URL, path, 6, handler
                                )
                                showLoadDialog(activity!!, "上传中")
                            }
                        }
                    }

                    override fun onCompressFailed(images: ArrayList<TImage>?, msg: String?) {
                        // On failure nothing is posted and the user is asked to take the picture
                        // again.
                        showToastShort(activity!!, "图片错误，请重新拍摄")
                    }
                }
        ).compress()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored. Each successful branch saves or loads the
        // image and posts it with the handler, so the upload branch receives the reply.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == pop.CAMERA_CODE) {
                if (data != null) {
                    val extras = data.extras
                    if (extras?.get("data") != null) {
                        // First source: a Bitmap in the "data" extra. Without one the code tries
                        // the returned uri, then the file from BitmapUtil.getImageFile.
                        val bitmap = data.extras!!.get("data") as Bitmap
                        val path = BitmapUtil.saveImg(
                                bitmap, System.currentTimeMillis().toString() + ".png",
                                activity
                        )
                        HttpUtils.getInstance().postPicWithCallBackFilePath(
                                Config.UPDATE_PIC_URL, path, 6, handler
                        )
                        showLoadDialog(activity!!, "上传中")
                    } else {
                        // The uri's path is passed to loadByBitmap as a file path.
                        val uri = data.data
                        if (uri != null) {
                            ImageUtil.getInstance().loadByBitmap(
                                    activity, uri.path,
                                    object : ImageUtil.OnGetBitmap {
                                        override fun getBitmap(bitmap: Bitmap?) {
                                            if (bitmap != null) {
                                                val path = BitmapUtil.saveImg(
                                                        bitmap,
                                                        System.currentTimeMillis().toString() + ".png",
                                                        activity
                                                )
                                                HttpUtils.getInstance()
                                                    .postPicWithCallBackFilePath(
                                                        Config.UPDATE_PIC_URL,
                                                        path,
                                                        6,
                                                        handler
                                                    )
                                                showLoadDialog(activity!!, "上传中")
                                            } else {
                                                showToastShort(
                                                        activity!!,
                                                        "图片错误，请重新拍摄"
                                                )
                                            }
                                        }
                                    })
                        } else {
                            val picFile = BitmapUtil.getImageFile()
                            // If the file does not exist, nothing is posted and no message is
                            // shown.
                            if (picFile.exists()) {
                                ImageUtil.getInstance().loadByBitmap(
                                        activity, picFile.absolutePath,
                                        object : ImageUtil.OnGetBitmap {
                                            override fun getBitmap(bitmap: Bitmap?) {
                                                if (bitmap != null) {
                                                    val path = BitmapUtil.saveImg(
                                                            bitmap,
                                                            System.currentTimeMillis()
                                                                    .toString() + ".png",
                                                            activity
                                                    )
                                                    HttpUtils.getInstance()
                                                        .postPicWithCallBackFilePath(
                                                            Config.UPDATE_PIC_URL,
                                                            path,
                                                            6,
                                                            handler
                                                        )
                                                    showLoadDialog(
                                                            activity!!,
                                                            "上传中"
                                                    )
                                                } else {
                                                    showToastShort(
                                                            activity!!,
                                                            "图片错误，请重新拍摄"
                                                    )
                                                }
                                            }
                                        })

                            }
                        }
                    }
                } else {
                    // With no Intent returned, the captured file is read from
                    // BitmapUtil.getImageFile. The "处理中" dialog covers the load, and a bitmap that
                    // loads replaces it with the upload dialog.
                    val picFile = BitmapUtil.getImageFile()
                    if (picFile.exists()) {
                        showLoadDialog(activity!!, "处理中")
                        ImageUtil.getInstance().loadByBitmap(activity,
                                picFile.absolutePath,
                                object : ImageUtil.OnGetBitmap {
                                    override fun getBitmap(bitmap: Bitmap?) {
                                        if (bitmap != null) {
                                            removeLoadDialog()
                                            val path = BitmapUtil.saveImg(
                                                    bitmap,
                                                    System.currentTimeMillis()
                                                            .toString() + ".png",
                                                    activity!!
                                            )
                                            HttpUtils.getInstance()
                                                .postPicWithCallBackFilePath(
                                                    Config.UPDATE_PIC_URL,
                                                    path,
                                                    6,
                                                    handler
                                                )
                                            showLoadDialog(activity!!, "上传中")
                                        } else {
                                            showToastShort(activity!!, "图片错误，请重新拍摄")
                                        }
                                    }
                                })

                    }
                }
            } else if (requestCode == ZOOM_CODE) {
                Log.i("result", "执行剪裁返回----")
                // Requires data and a Bitmap in the "data" extra; the !! operators throw if either
                // is missing.
                val bitmap = data!!.extras?.getParcelable<Bitmap>("data")
                val path = BitmapUtil.saveImg(
                        bitmap!!, System.currentTimeMillis().toString() + ".png",
                        activity
                )
                HttpUtils.getInstance().postPicWithCallBackFilePath(
                        Config.UPDATE_PIC_URL,
                        path, 6, handler
                )
                showLoadDialog(activity!!, "上传中")
            } else if (requestCode == pop.PHOTO_CODE) {
                // Reads the picked images as Uris under this extra key. Each uri's path is posted
                // as it is, without compression, and one loading dialog is shown for all of them.
                val uriList: ArrayList<Uri> = data!!.getParcelableArrayListExtra<Uri>(
                        "android.intent.extra.RETURN_RESULT"
                )
                showLoadDialog(activity!!, "上传中")
                for (uri in uriList) {
                    HttpUtils.getInstance()
                        .postPicWithCallBackFilePath(Config.UPDATE_PIC_URL, uri.path, 6, handler)
                }
            }
        }
    }
}
