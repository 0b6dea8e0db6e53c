/*
 * Lets the user write text, attach uploaded pictures and post both for a project. onCreate reads a
 * project id, a mode code and an optional CommentInfo from the intent, then wires the picture
 * grid, the send button, the character counter and the template picker. Pictures come from the
 * camera or gallery through takePhoto or onActivityResult and are uploaded one file per request.
 * Each upload reply reaches the main-thread handler, which on success appends to listpic,
 * picIdList and the grid together. Sending joins the uploaded ids with the text, and a success
 * reply finishes the activity.
 */
package com.wt.yc.decorate.activity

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
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.reflect.TypeToken
import com.wt.yc.decorate.R
import com.wt.yc.decorate.adapter.ItemClickListener
import com.wt.yc.decorate.adapter.MuBanAdapter
import com.wt.yc.decorate.adapter.SendImageAdapter
import com.wt.yc.decorate.info.CommentInfo
import com.wt.yc.decorate.info.Info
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

class SendRecordActivity : ProActivity() {
    lateinit var adapter: SendImageAdapter
    /**
     * Backing list for the picture grid. onCreate seeds it with one add-picture entry, and the
     * click and long-click handlers treat its last index as that entry.
     */
    val list = ArrayList<Info>()
    /**
     * Project id, read from the intent extra named "name"; 0 when the extra is absent.
     */
    var proId = 0
    /**
     * Mode from the intent: 3 pre-fills the text from info, and the send button branches on 1 and
     * 2.
     */
    var code = 0
    var info: CommentInfo? = null
    /**
     * Picture values from successful uploads, in upload order; the whole list is passed to
     * ShowPicActivity.
     */
    val listpic = ArrayList<String>()

    /**
     * Request codes matched in onActivityResult and onRequestPermissionsResult.
     */
    val CAMERA_CODE = 333
    val PHOTO_CODE = 444
    val ZOOM_CODE = 883
    val CAMERA_PERMISSION_CODE = 555
    val PHOTO_PERMISSION_CODE = 666


    /**
     * Uploaded picture ids, kept as strings so the send button can join them with commas.
     */
    var picIdList = ArrayList<String>()
    /**
     * Cached templates. While this is empty, tapping the template row fetches from the server
     * instead of opening the dialog.
     */
    var arrList = ArrayList<CommentInfo>()


    /**
     * Assigned each time showMuBanDialog runs, before any item click can reach it.
     */
    lateinit var muBanDialog: Dialog
    /**
     * Runs on the main thread, so replies from the network helpers can touch views. Every message
     * is expected to carry a String in obj, because the cast throws otherwise.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val result = msg.obj as String
            when (msg.what) {
                Config.GET_COMMENT_CONTENT -> {
                    Log.i("result", "结果----$result")
                    val json = JSONObject(result)
                    // This local shadows the activity's mode field code, which stays unchanged.
                    val code = json.optInt("code")
                    if (code == Config.SUCCESS) {
                        val content = json.optString("result")
                        showMuBan(content)
                    }
                }
                Config.UPDATE -> {
                    Log.i("result", "上传图片返回-------$result")
                    removeLoadDialog()
                    // The reply is read as a JSON part, then, after "---", the value that becomes
                    // the new grid entry.
                    val resultArr = result.split("---")
                    val json = JSONObject(resultArr[0])
                    val code = json.optInt("code")
                    if (code == Config.SUCCESS) {
                        // Appending to listpic and picIdList only on success, just before the grid
                        // entry is added, keeps a failed upload out of all three lists.
                        listpic.add(json.optString("pic"))
                        val id = json.optInt("id")
                        picIdList.add(id.toString())
                        // The new tile starts with its delete button hidden.
                        val info = Info(resultArr[1], false)
                        adapter.updatePic(info)
                        showToastShort("上传成功")
                    } else {
                        val msg = json.optString("message")
                        showToastShort(msg)
                    }

                }
                Config.SEND_COMMENT -> {
                    removeLoadDialog()
                    val json = JSONObject(result)
                    val code = json.optInt("code")
                    if (code == Config.SUCCESS) {
                        finish()
                    }
                    // The msg text is shown whether or not the post succeeded, including after
                    // finish has been called.
                    val message = json.optString("msg")
                    showToastShort(message)
                }
                // Handled the same way as SEND_COMMENT.
                Config.PRO_SIGN_COMMENT -> {
                    removeLoadDialog()
                    val json = JSONObject(result)
                    val code = json.optInt("code")
                    if (code == Config.SUCCESS) {
                        finish()
                    }
                    val message = json.optString("msg")
                    showToastShort(message)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.send_fragment_layout)
        findViewById<TextView>(R.id.tv_title).text = "发布日志"
        findViewById<ImageView>(R.id.image_back).setOnClickListener { finish() }

        proId = intent.getIntExtra("name", 0)
        code = intent.getIntExtra("code", 0)
        // info may be null here; only code 3 requires it, through showInfo.
        info = intent.getParcelableExtra<CommentInfo>("content")

        if (code == 3) {
            // 修改状态  代表修改
            showInfo(info)
        }

        findViewById<RecyclerView>(R.id.pic_recycler_view).layoutManager = GridLayoutManager(this, 4)
        // The add-picture entry stores the drawable's resource id as a string and stays last in
        // the list.
        list.add(Info(R.drawable.add_pic.toString(), false))
        adapter = SendImageAdapter(this, list)

        findViewById<RecyclerView>(R.id.pic_recycler_view).adapter = adapter
        adapter.set(object : SendImageAdapter.OnDeleteListener {
            override fun onDelete(position: Int) {
                adapter.removeData(position)
                // This deletes the same index from picIdList and listpic as from the adapter, so
                // upload ids and pics must stay in the same order as the grid entries.
                picIdList.removeAt(position)
                listpic.removeAt(position)
            }
        })
        adapter.setListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                // The last position is the add entry, so tapping it opens the source chooser. Any
                // other tile opens the viewer with every uploaded picture.
                if (position == list.size - 1) {
                    // 选择图片
                    choose()
                } else {
                    val intent = Intent(this@SendRecordActivity, ShowPicActivity::class.java)
                    intent.putStringArrayListExtra("list", listpic)
                    startActivity(intent)
                }

            }

            override fun onLongClick(position: Int) {
                // 显示所有的删除按钮
                for (i in 0 until list.size) {
                    // Skipping the last index keeps a delete button off the add entry.
                    if (i != list.size - 1) {
                        list[i].check = true
                    }
                }
                adapter.notifyDataSetChanged()
            }
        })
        findViewById<Button>(R.id.bt_send).setOnClickListener {
            val content = findViewById<EditText>(R.id.et_content).text.toString()
            // Text is checked only for being empty, so a string of spaces passes.
            if (content == "") {
                showToastShort("请写点什么吧")
            } else {
                // At least one uploaded picture is required. Pictures still uploading are not in
                // picIdList yet.
                if (picIdList.isEmpty()) {
                    showToastShort("请等待图片上传")
                } else {
                    // Ids are joined with commas and no trailing comma; for example ["12", "15"]
                    // becomes "12,15".
                    val sb = StringBuilder()
                    for (i in 0 until picIdList.size) {
                        val s = picIdList[i]
                        sb.append(s)
                        if (i < picIdList.size - 1) {
                            sb.append(",")
                        }
                    }

                    // Only codes 1 and 2 send a request, and only then is there a reply to close
                    // the dialog. Code 3 only pre-fills the text in onCreate.
                    if (this.code == 1) {
                        // The fifth argument is always 0 here.
                        send.sendComment(proId, Share.getUid(this), content, sb.toString(), 0, handler)
                    } else if (this.code == 2) {
                        send.addProSign(proId, Share.getUid(this), content, sb.toString(), handler)
                    }
                    // 根据不同的请求 判断后面传入不同得参数

                    if (this.code == 1 || this.code == 2) showLoadDialog()
                }
            }

        }
        findViewById<EditText>(R.id.et_content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // The counter shows the current length against 200; for example, 37 characters give
            // "37/200".
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val text = s.toString()
                if (text != "") {
                    findViewById<TextView>(R.id.tv_num_count).text = text.length.toString() + "/200"
                } else {
                    findViewById<TextView>(R.id.tv_num_count).text = "0/200"
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        // The first tap fetches templates, and the GET_COMMENT_CONTENT reply opens the dialog;
        // later taps reuse arrList.
        findViewById<LinearLayout>(R.id.choose_linear).setOnClickListener {
            if (arrList.isEmpty()) {
                // 获取模板
                send.getCommentContent(handler)
            } else {
                // 直接显示模板界面
                showMuBanDialog()
            }

        }
    }

    /**
     * Builds a fresh dialog over arrList on each call. Picking a template replaces the whole text
     * with its content and closes the dialog.
     */
    private fun showMuBanDialog() {
        val context = this
        val builder = AlertDialog.Builder(context)
        val view = LayoutInflater.from(context).inflate(R.layout.recycler_view_layout, null)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycle_view_parent)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        val adapter = MuBanAdapter(context, arrList)
        recyclerView.adapter = adapter
        adapter.setListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                val info = arrList[position]
                findViewById<EditText>(R.id.et_content).setText(info.content)
                muBanDialog.dismiss()
            }

            override fun onLongClick(position: Int) {

            }
        })

        builder.setView(view)
        muBanDialog = builder.create()
        muBanDialog.show()
        // The size is applied after show(): full width and two thirds of the height, so a height
        // of 1920 gives 1280.
        val width = getW()
        val height = getH() * 2 / 3
        val window = muBanDialog.window!!
        val params = window.attributes
        params.height = height
        params.width = width
        window.attributes = params
    }

    /**
     * Called in onCreate before the text watcher is attached, so the counter is set by hand here.
     * info must be non-null, or the !! throws.
     */
    private fun showInfo(info: CommentInfo?) {
        findViewById<EditText>(R.id.et_content).setText(info!!.content)
        findViewById<TextView>(R.id.tv_num_count).text = info.content.length.toString() + "/200"
    }

    /**
     * An empty result string means there are no templates. Otherwise the JSON array replaces
     * arrList; if it parses to an empty list, the next tap fetches again.
     */
    private fun showMuBan(str: String) {
        if (str == "") {
            showToastShort("暂无模板")
        } else {
            val list = gson.fromJson<ArrayList<CommentInfo>>(str, object : TypeToken<ArrayList<CommentInfo>>() {}.type)
            arrList = list
            Log.i("result", "数据长度-----" + arrList.size)
            showMuBanDialog()
        }

    }


    /**
     * Dims the activity to 0.6 alpha while the chooser is open. Each chooser path, and the dismiss
     * listener, restores it to 1.
     */
    private fun choose() {
        setAlpha(0.6f)
        val pop = CustomPop(this)
        pop.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                setAlpha(1f)
                pop.dismiss()
            }
        })
        pop.show(object : CustomPop.OnCheckListener {
            override fun onCamera() {
                pop.dismiss()
                setAlpha(1f)
                val checkPermission = pop.checkCameraPermission()
                // With permission, capture goes through takePhoto with its own crop at 800 by 800
                // output, and the picked image arrives in takeSuccess.
                if (checkPermission) {
                    // 直接跳转到拍照
                    val options = CropOptions.Builder()
                            .setWithOwnCrop(true)
                            .setOutputX(800)
                            .setOutputY(800)
                            .create()
                    val imageUri = BitmapUtil.getImageUri()
                    takePhoto.onPickFromCaptureWithCrop(imageUri, options)
                } else {
                    // Camera and storage are requested together in this order, which
                    // onRequestPermissionsResult reads as indexes 0 and 1.
                    ActivityCompat.requestPermissions(this@SendRecordActivity, arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE), CAMERA_PERMISSION_CODE)
                }
            }

            override fun onPhoto() {
                pop.dismiss()
                setAlpha(1f)
                val permission = pop.checkPhotoPermission()
                if (permission) {
                    // 相册
                    takePhoto.onPickFromGallery()
                } else {
                    ActivityCompat.requestPermissions(this@SendRecordActivity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), pop.PHOTO_PERMISSION_CODE)
                }
            }

            override fun onClose() {
                pop.dismiss()
                setAlpha(1f)
            }
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A denied permission does nothing here; the user has to tap the add tile again.
        if (requestCode == CAMERA_PERMISSION_CODE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // 直接跳转到拍照
                val options = CropOptions.Builder()
                        .setWithOwnCrop(true)
                        .setOutputX(800)
                        .setOutputY(800)
                        .create()
                val imageUri = BitmapUtil.getImageUri()
                takePhoto.onPickFromCaptureWithCrop(imageUri, options)
            }
        } else if (requestCode == PHOTO_PERMISSION_CODE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 相册
                takePhoto.onPickFromGallery()
            }
        }

    }

    override fun takeSuccess(result: TResult?) {
        super.takeSuccess(result)
        val images = result!!.images
        // Each picked image is compressed with a max size of 360000 and a max pixel side of 800
        // before upload.
        val config = CompressConfig.Builder().setMaxSize(360000).setMaxPixel(800).create()
        val compress = CompressImageImpl.of(this, config, images, object : CompressImage.CompressListener {
            override fun onCompressSuccess(images: ArrayList<TImage>?) {
                // Each compressed image is posted on its own with Config.UPDATE, so each one
                // produces its own handler reply and grid entry.
                images?.forEach {
                    val compressPath = it.compressPath
                    HttpUtils.getInstance().postPicWithCallBackFilePath(Config.UPDATE_PIC_URL, compressPath, Config.UPDATE, handler)
                    showLoadDialog("上传中")
                }
            }

            override fun onCompressFailed(images: ArrayList<TImage>?, msg: String?) {
                showToastShort("图片错误，请重新拍摄")
            }
        })
        compress.compress()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Only RESULT_OK results are handled here; other results go straight to super.
        if (resultCode == Activity.RESULT_OK) {
            // A camera result is tried in order: a bitmap in extras, then the data uri's path,
            // then the file from BitmapUtil.getImageFile(). If extras exist but hold no "data"
            // bitmap, nothing is uploaded.
            if (requestCode == CAMERA_CODE) {
                // 拍完照以后的数据
                if (data != null) {
                    Log.i("result", "拍照返回数据1111------")
                    val extras = data.extras
                    if (extras != null) {
                        val picBitmap = extras.get("data") as Bitmap?
                        if (picBitmap != null) {
                            // Saved under a millisecond-timestamp .png name, and that file path is
                            // posted.
                            val saveImg = BitmapUtil.saveImg(picBitmap, System.currentTimeMillis().toString() + ".png", this)
                            HttpUtils.getInstance().postPicWithCallBackFilePath(Config.UPDATE_PIC_URL, saveImg, Config.UPDATE, handler)
                            showLoadDialog("上传中")
                        }
                    } else {
                        val uri = data.data
                        if (uri != null) {
                            // 拍一个直接返回数据的
                            val path = uri.path
                            ImageUtil.getInstance().loadByBitmap(this, path, object : ImageUtil.OnGetBitmap {
                                override fun getBitmap(bitmap: Bitmap?) {
                                    if (bitmap != null) {
                                        val saveImg = BitmapUtil.saveImg(bitmap, System.currentTimeMillis().toString() + ".png", this@SendRecordActivity)
                                        HttpUtils.getInstance().postPicWithCallBackFilePath(Config.UPDATE_PIC_URL, saveImg, Config.UPDATE, handler)
                                        showLoadDialog("上传中")
                                    } else {
                                        showToastShort("图片错误，请重新拍摄")
                                    }
                                }

                            })

                        } else {
                            // Fallback when the intent has neither extras nor a uri; nothing
                            // happens if the file does not exist.
                            val imageFile = BitmapUtil.getImageFile()
                            if (imageFile.exists()) {
                                // 拍一个直接返回数据的
                                ImageUtil.getInstance().loadByBitmap(this, imageFile.absolutePath, object : ImageUtil.OnGetBitmap {
                                    override fun getBitmap(bitmap: Bitmap?) {
                                        if (bitmap != null) {
                                            val saveImg = BitmapUtil.saveImg(bitmap, System.currentTimeMillis().toString() + ".png", this@SendRecordActivity)
                                            HttpUtils.getInstance().postPicWithCallBackFilePath(Config.UPDATE_PIC_URL, saveImg, Config.UPDATE, handler)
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
                    // With a null intent, only the file from BitmapUtil.getImageFile() is tried,
                    // and nothing happens if it does not exist.
                    val imageFile = BitmapUtil.getImageFile()
                    if (imageFile.exists()) {
                        // 拍一个直接返回数据的
                        ImageUtil.getInstance().loadByBitmap(this, imageFile.absolutePath, object : ImageUtil.OnGetBitmap {
                            override fun getBitmap(bitmap: Bitmap?) {
                                if (bitmap != null) {
                                    val saveImg = BitmapUtil.saveImg(bitmap, System.currentTimeMillis().toString() + ".png", this@SendRecordActivity)
                                    HttpUtils.getInstance().postPicWithCallBackFilePath(Config.UPDATE_PIC_URL, saveImg, Config.UPDATE, handler)
                                    showLoadDialog("上传中")
                                } else {
                                    showToastShort("图片错误，请重新拍摄")
                                }
                            }

                        })

                    }
                }
            } else if (requestCode == ZOOM_CODE) {
                // 截图之后的数据
                val extras = data!!.extras
                // The cropped bitmap must be in extras under "data", or the !! calls throw.
                val bitmap = extras!!.getParcelable<Bitmap>("data")!!
                val saveImg = BitmapUtil.saveImg(bitmap, System.currentTimeMillis().toString() + ".png", this)
                HttpUtils.getInstance().postPicWithCallBackFilePath(Config.UPDATE_PIC_URL, saveImg, Config.UPDATE, handler)
                showLoadDialog("上传中")
            } else if (requestCode == PHOTO_CODE) {
                // 选择图片以后的数据
                val uris = data!!.getParcelableArrayListExtra<Uri>(Intent.EXTRA_RETURN_RESULT)
                // One loading dialog is shown for the whole batch, while each UPDATE reply calls
                // removeLoadDialog.
                showLoadDialog("上传中")
                for (u in uris!!) {
                    // The path of each non-null uri is posted as its own upload.
                    if (u != null) {
                        HttpUtils.getInstance().postPicWithCallBackFilePath(Config.UPDATE_PIC_URL, u.path, Config.UPDATE, handler)
                    }

                }

            }
        }
        // super runs for every request and result code, after the branches above.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
