/*
 * A fragment for composing a post: typed text with a live character counter, template comments
 * fetched from the server and picked from a dialog, and attached images that are compressed and
 * uploaded. Images come from TakePhoto's camera or gallery pickers through takeSuccess or
 * onActivityResult. Each one is inserted at the front of `list`, the grid adapter's data, and
 * posted with HttpUtils using the Config.UPDATE code. The main-looper `handler` receives those
 * replies and the template reply, so `list`, `arrList` and `picIdList` are only changed on the UI
 * thread. The first tap on the template button fetches templates, and later taps reuse the cached
 * `arrList`.
 */
package com.wt.yc.decorate.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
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
import butterknife.Unbinder

import com.google.gson.reflect.TypeToken
import com.wt.yc.decorate.R
import com.wt.yc.decorate.adapter.ItemClickListener
import com.wt.yc.decorate.adapter.MuBanAdapter
import com.wt.yc.decorate.adapter.SendImageAdapter
import com.wt.yc.decorate.info.CommentInfo
import com.wt.yc.decorate.info.Info
import com.wt.yc.decorate.util.Config
import com.wt.yc.decorate.view.CustomPop
import com.xin.lv.yang.utils.utils.BitmapUtil
import com.xin.lv.yang.utils.utils.HttpUtils

import org.devio.takephoto.compress.CompressConfig
import org.devio.takephoto.compress.CompressImage
import org.devio.takephoto.compress.CompressImageImpl
import org.devio.takephoto.model.CropOptions
import org.devio.takephoto.model.TImage
import org.devio.takephoto.model.TResult
import org.json.JSONObject

class SendFragment : ProFragment() {
    /**
     * Assigned in onCreateView and released in onDestroy; the `!!` there assumes onCreateView has
     * already run.
     */
    var unbinder : Unbinder? = null
    @BindView(R.id.im_back)
    lateinit var imageBack : ImageView
    @BindView(R.id.tv_title)
    lateinit var tvTitle : TextView
    @BindView(R.id.recycler_view)
    lateinit var recyclerView: RecyclerView
    @BindView(R.id.bt_send)
    lateinit var btSend : Button
    @BindView(R.id.choose_comment)
    lateinit var chooseComment : LinearLayout
    @BindView(R.id.et_content)
    lateinit var etContent : EditText
    @BindView(R.id.tv_count)
    lateinit var tvCount : TextView

    lateinit var adapter: SendImageAdapter
    /**
     * CAMERA_CODE and PHOTO_CODE are matched in onActivityResult; the two permission codes are
     * matched in onRequestPermissionsResult.
     */
    val CAMERA_CODE: Int = 333
    val PHOTO_CODE: Int = 444
    val CAMERA_PERMISSION_CODE : Int = 555
    val PHOTO_PERMISSION_CODE = 666
    /**
     * The drawable id is turned into its decimal text so the add tile fits the same string path
     * field of Info as real image paths.
     */
    private val addPic = R.drawable.add_pic.toString()
    /**
     * Starts with just the add tile. New images are inserted at index 0 so the tile stays last,
     * which the position check in initAdapter relies on: after two images the size is 3 and the
     * tile sits at index 2.
     */
    val list = arrayListOf<Info>(Info(addPic, false))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = inflater.inflate(R.layout.send_fragment_layout, container, false)
        unbinder = ButterKnife.bind(this, view)
        tvTitle.text = "我要发布"
        imageBack.visibility = View.GONE
        initAdapter()
        chooseComment.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // An empty `arrList` means templates were never loaded or the server returned
                // none, so they are fetched again; otherwise the cached list is shown.
                if (arrList.isEmpty()) {
                    send.getCommentContent(handler)
                } else {
                    showMuBanDialog()
                }
            }
        })
        etContent.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val text = p0.toString()
                // The counter changes only for non-empty text, so deleting the last character
                // leaves the previous value, such as "1/200", on screen.
                if (text != "") {
                    // The 200 is only shown to the user; nothing here limits how much can be
                    // typed.
                    tvCount.text = text.length.toString() + "/200"
                }
            }

            override fun afterTextChanged(p0: Editable?) { }
        })
        btSend.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                sendMessage()
            }
        })

        return view
    }

    private fun sendMessage() {
        // Only an exactly empty string is rejected, so text made only of spaces passes this check.
        if (etContent.text.toString() == "") {
            showToastShort(activity!!, "请输入内容")
            return
        }


    }

    /**
     * Assigned in showMuBanDialog before any item click in that dialog can dismiss it.
     */
    lateinit var muBanDialog : Dialog
    /**
     * Tied to the main looper so handleMessage can touch views and the shared lists; `msg.what`
     * selects which request the reply belongs to.
     */
    private val handler : Handler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what) {
                Config.GET_COMMENT_CONTENT -> {
                    // `obj` is expected to hold the raw JSON text; a body that is not JSON makes
                    // the JSONObject constructor throw.
                    val result = msg!!.obj as String
                    Log.i("result", "结果----$result")
                    val jsonObject = JSONObject(result)
                    val code = jsonObject.optInt("code")
                    // Replies with any other code are ignored without feedback.
                    if (code == Config.SUCCESS) {
                        val muBan = jsonObject.optString("result")
                        showMuBan(muBan)
                    }
                }
                Config.UPDATE -> {
                    removeLoadDialog()
                    val result = msg!!.obj as String
                    val jsonObject = JSONObject(result)
                    val code = jsonObject.optInt("code")
                    if (code == Config.SUCCESS) {
                        // optInt falls back to 0 when "id" is absent, so "0" would then be stored.
                        val id = jsonObject.optInt("id")
                        picIdList.add(id.toString())
                    }
                }
                // 404 is handled as the failure code: the loading dialog is removed and a timeout
                // toast is shown.
                404 -> {
                    removeLoadDialog()
                    showToastShort(activity!!, "网络连接超时")
                }
            }
        }
    }

    /**
     * Ids are stored in the order replies arrive, which can differ from the order of images in
     * `list`.
     */
    var picIdList = arrayListOf<String>()

    var arrList = arrayListOf<CommentInfo>()
    /**
     * `str` is the "result" field; optString yields "" when that field is missing, which leads to
     * the no-template toast.
     */
    private fun showMuBan(str : String) {
        if (str != "") {
            //取得所有模板，生成dialog
            arrList = gson.fromJson(str, object : TypeToken<java.util.ArrayList<CommentInfo>>(){}.type)
            Log.i("result", "数据长度-----${arrList.size}")
            showMuBanDialog()
        } else {
            showToastShort(activity!!, "暂无模板")
        }
    }

    /**
     * A new dialog and adapter are built on every call, and `muBanDialog` always refers to the
     * newest one.
     */
    private fun showMuBanDialog() {
        val builder = AlertDialog.Builder(activity)
        val inflate = LayoutInflater.from(activity).inflate(R.layout.recycler_view_layout,null)
        val rv = inflate.findViewById<RecyclerView>(R.id.recycle_view_parent)
        rv.layoutManager = LinearLayoutManager(activity)
        val adapter = MuBanAdapter(activity!!, arrList)
        rv.adapter = adapter
        adapter.setListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                // `position` indexes `arrList`, the same list passed to MuBanAdapter.
                val commentInfo = arrList.get(position)
                etContent.setText(commentInfo.getContent().toString())
                muBanDialog.dismiss()
            }

            override fun onLongClick(position: Int) {
            }
        })

        builder.setView(inflate)
        muBanDialog = builder.create()
        muBanDialog!!.show()
    }

    private fun initAdapter() {
        // Four images per row.
        recyclerView.layoutManager = GridLayoutManager(activity, 4)
        adapter = SendImageAdapter(activity!!, list)
        recyclerView.adapter = adapter
        adapter.setListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                // Only the last cell, the add tile, opens the picker; taps on image cells do
                // nothing.
                if (position == list.size - 1) { //添加
                    showChoose()
                }
            }

            override fun onLongClick(position: Int) {
            }
        })
    }


    /**
     * The activity is dimmed to 0.6 alpha while the popup is open; the dismiss listener and every
     * button restore it to 1.
     */
    private fun showChoose() {
        //添加蒙层
        setAlpha(activity!!, .6f)
        val pop = CustomPop(activity!!)
        pop.tvPhoto.visibility = View.VISIBLE
        pop.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                setAlpha(activity!!, 1f)
            }
        })
        pop.show(object : com.wt.yc.decorate.view.CustomPop.OnCheckListener {
            override fun onCamera() {
                pop.dismiss()
                setAlpha(activity!!, 1f)
                // With permission, the camera capture is cropped to 800×800; without it, camera
                // and storage access are requested using the popup's own request code.
                if (pop.checkCameraPermission()) {
                    val cropOptions = CropOptions.Builder().setWithOwnCrop(true).setOutputX(800).setOutputY(800).create()
                    val imageUri = BitmapUtil.getImageUri()
                    getTakePhoto().onPickFromCaptureWithCrop(imageUri, cropOptions)
                } else {
                    ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE), pop.CAMERA_PERMISSION_CODE)
                }
            }

            override fun onPhoto() {
                pop.dismiss()
                setAlpha(activity!!,1f)
                // Opens the gallery when permission is held; otherwise storage read access is
                // requested with the popup's code.
                if (pop.checkPhotoPermission()) {
                    getTakePhoto().onPickFromGallery()
                } else {
                    ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), pop.PHOTO_PERMISSION_CODE)
                }

            }

            override fun onClose() {
                pop.dismiss()
                setAlpha(activity!!,1f)
            }
        })
    }

    /**
     * TakePhoto delivers picked images here; each is compressed with a size cap of 360000 and a
     * pixel cap of 800 before upload.
     */
    override fun takeSuccess(result: TResult?) {
        super.takeSuccess(result)
        val images = result!!.images
        //压缩，使用takePhoto自带的
        val compressConfig = CompressConfig.Builder()
                .setMaxSize(360000)
                .setMaxPixel(800)
                .create()
        CompressImageImpl.of(activity, compressConfig, images, object : CompressImage.CompressListener {
            override fun onCompressSuccess(p0: ArrayList<TImage>?) {
                if (p0 != null) {
                    for (tImage in p0) {
                        val compressPath = tImage.compressPath
                        // Each compressed image goes to the front of the grid and is uploaded at
                        // once. A loading dialog is shown for each image, and each UPDATE reply
                        // removes it.
                        list.add(0, Info(compressPath, false))
                        HttpUtils.getInstance().postImageOneNoProgress(Config.UPDATE_PIC_URL, compressPath, Config.UPDATE, handler)
                        adapter.notifyDataSetChanged()
                        showLoadDialog(activity!!, "上传中")
                    }
                }
            }

            // Any compression failure only shows a toast; nothing is added to the grid or
            // uploaded.
            override fun onCompressFailed(list: ArrayList<TImage>?, p1: String?) {
                showToastShort(activity!!, "图片错误，请重新拍摄")
            }
        }).compress()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK, such as a cancelled pick, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAMERA_CODE) { //拍照
                // The camera result is read from the file that BitmapUtil.getImageFile returns
                // rather than from `data`.
                val imageFile = BitmapUtil.getImageFile()
                list.add(0, Info(imageFile.absolutePath, false))
                HttpUtils.getInstance().postImageOneNoProgress(Config.UPDATE_PIC_URL, imageFile.absolutePath, Config.UPDATE, handler)
                adapter.notifyDataSetChanged()
            } else if (requestCode == PHOTO_CODE) {
                // The gallery result is a list of Uris under this extra key, and only `uri.path`
                // is used. A null path is not added to the grid but is still passed to the upload
                // call.
                val arrayList = data!!.getParcelableArrayListExtra<Uri>("android.intent.extra.RETURN_RESULT")
                for (uri in arrayList) {
                    val path = uri.path
                    if (path != null) {
                        val info = Info(path, false)
                        list.add(0,info)
                    }
                    HttpUtils.getInstance().postImageOneNoProgress(Config.UPDATE_PIC_URL, uri.path, Config.UPDATE, handler)
                }
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * `requestCode` is compared with this fragment's own permission constants.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A picker opens only with everything it asked for granted.
        if (grantResults.isEmpty() || grantResults.any { it != PackageManager.PERMISSION_GRANTED }) return
        if (requestCode == CAMERA_PERMISSION_CODE) {
            val cropOptions = CropOptions.Builder().setWithOwnCrop(true).setOutputX(800).setOutputY(800).create()
            val imageUri = BitmapUtil.getImageUri()
            getTakePhoto().onPickFromCaptureWithCrop(imageUri, cropOptions)
        } else if (requestCode == PHOTO_PERMISSION_CODE) {
            getTakePhoto().onPickFromGallery()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Releases the ButterKnife view bindings made in onCreateView.
        unbinder!!.unbind()
    }
}
