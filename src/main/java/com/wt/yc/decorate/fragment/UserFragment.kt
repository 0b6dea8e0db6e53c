/*
 * Shows the signed-in user's profile (avatar, nick and balance) above a three-column grid of nine
 * menu entries, and lets the user replace the avatar. onCreateView binds the views, builds the
 * grid and asks send.getUserInfo to report to handler, whose GET_USER_INFO branch fills the views
 * through showUser. Tapping the avatar opens CustomPop; a gallery or camera pick, after any
 * permission request, returns through takeSuccess or onActivityResult, and each path shows the
 * image locally and uploads it. The upload reply reaches handler as Config.UPDATE, whose returned
 * id goes to saveUser, and the SAVE_USER branch toasts the reply's msg.
 */
package com.wt.yc.decorate.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder

import com.wt.yc.decorate.R
import com.wt.yc.decorate.activity.CheckInActivity
import com.wt.yc.decorate.activity.FaActivity
import com.wt.yc.decorate.activity.InMoneyActivity
import com.wt.yc.decorate.activity.MainActivity
import com.wt.yc.decorate.activity.MyCommentActivity
import com.wt.yc.decorate.activity.MyMessageActivity
import com.wt.yc.decorate.activity.MyMoneyActivity
import com.wt.yc.decorate.activity.MySendMessageActivity
import com.wt.yc.decorate.activity.SetActivity
import com.wt.yc.decorate.info.UserInfo
import com.wt.yc.decorate.util.Config
import com.wt.yc.decorate.util.Share
import com.wt.yc.decorate.view.CustomPop
import com.xin.lv.yang.utils.line.DividerItemDecoration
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

class UserFragment : ProFragment() {
    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroy, so it stays null until
     * the view is created.
     */
    var unBinder: Unbinder? = null

    @BindView(R.id.user_head)
    lateinit var userHead: ImageView

    @BindView(R.id.user_nick)
    lateinit var tvNick: TextView

    @BindView(R.id.content_recycler_view)
    lateinit var recyclerView: RecyclerView

    @BindView(R.id.user_money)
    lateinit var tvMoney: TextView

    @BindView(R.id.tv_in_money)
    lateinit var inMoney: TextView

    /**
     * Assigned only in showChooseHead, yet onRequestPermissionsResult and onActivityResult read
     * its request codes, so those paths rely on the avatar popup having been opened first.
     */
    lateinit var customPop: CustomPop

    /**
     * Request code for the crop screen started from onActivityResult; it is tested after
     * CAMERA_CODE and PHOTO_CODE, so an equal value would send crop results into those branches
     * instead.
     */
    private val ZOOM_CODE : Int = 888
    /**
     * Id from the last successful UPDATE reply; it is 0 until then, or if the reply has no "id"
     * field.
     */
    var updatePicId : Int = 0

    /**
     * picArr and strArr are parallel, and index i is also the case in jump. Add, remove or reorder
     * entries in all three together. getItemCount uses picArr.size, so a shorter strArr throws in
     * onBindViewHolder.
     */
    val picArr : ArrayList<Int> = arrayListOf(
            R.drawable.user_capture,
            R.drawable.check_in,
            R.drawable.user_fa,
            R.drawable.my_send,
            R.drawable.user_message,
            R.drawable.my_progrem,
            R.drawable.user_comment,
            R.drawable.user_money,
            R.drawable.set);
    val strArr : ArrayList<String> = arrayListOf("扫一扫",
            "签到信息","罚款信息","我的发布","我的消息","我的项目","我的评论","余额明细","设置");

    /**
     * ButterKnife.bind must run before initAdapter and the listeners, because the lateinit views
     * are only assigned by that call.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.user_fragment_layout,container,false)
        unBinder = ButterKnife.bind(this,view)
        initAdapter()
        userHead.setOnClickListener(View.OnClickListener {
            showChooseHead()
        })
        send.getUserInfo(Share.getUid(activity!!),handler)
        inMoney.setOnClickListener(View.OnClickListener {
            startActivity(Intent(activity,InMoneyActivity::class.java))
        })
        return view
    }

    private fun showChooseHead() {
        // Dims the host window to 0.6 while the popup is up; each of the three callbacks restores
        // it to 1f.
        setAlpha(activity!!,0.6f)
        customPop = CustomPop(activity!!)
        customPop.show(object :CustomPop.OnCheckListener{
            override fun onClose() {
                customPop.dismiss()
                setAlpha(activity!!,1f)
            }

            override fun onPhoto() {
                customPop.dismiss()
                setAlpha(activity!!,1f)
                // With permission already granted the gallery opens at once; otherwise the
                // request's result resumes the flow in onRequestPermissionsResult under
                // PHOTO_PERMISSION_CODE.
                if (customPop.checkPhotoPermission()){
                    takePhoto.onPickFromGallery()
                }else{
                    requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE
                    ), customPop.PHOTO_PERMISSION_CODE)
                }
            }

            override fun onCamera() {
                customPop.dismiss()
                setAlpha(activity!!,1f)
                if (customPop.checkCameraPermission()) {
                    // Own crop at an 800 by 800 output; the finished image comes back through
                    // takeSuccess.
                    val options = CropOptions.Builder().setWithOwnCrop(true).setOutputX(800).setOutputY(800).create()
                    val imageUri = BitmapUtil.getImageUri()
                    takePhoto.onPickFromCaptureWithCrop(imageUri, options)
                } else {
                    // Both permissions are requested together, and onRequestPermissionsResult
                    // checks grant 0 and grant 1 in this same order.
                    requestPermissions(arrayOf(Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    ), customPop.CAMERA_PERMISSION_CODE)
                }
            }
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if(requestCode == customPop.CAMERA_PERMISSION_CODE){
            // size > 1 guards against the empty array delivered when the request is cancelled;
            // both permissions must be granted to open the camera.
            if (grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&grantResults[1] == PackageManager.PERMISSION_GRANTED){
                var options = CropOptions.Builder().setWithOwnCrop(true).setOutputX(800).setOutputY(800).create()
                var imageUri = BitmapUtil.getImageUri()
                takePhoto.onPickFromCaptureWithCrop(imageUri, options)
            }else{
                showToastShort(activity!!,"请开启相机权限和存储权限")
            }
        }else if (requestCode == customPop.PHOTO_PERMISSION_CODE){
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                takePhoto.onPickFromGallery()
            }else {
                showToastShort(activity!!,"请开启存储权限")
            }
        }
    }

    /**
     * Compresses the picked images with a size cap of 360000 and an 800-pixel cap, then uses only
     * the first compressed file.
     */
    override fun takeSuccess(result: TResult?) {
        super.takeSuccess(result)
        var images = result!!.images
        val config = CompressConfig.Builder()
                .setMaxSize(360000)
                .setMaxPixel(800)
                .create()
        CompressImageImpl.of(activity, config, images, object : CompressImage.CompressListener{
            override fun onCompressSuccess(images: ArrayList<TImage>?) {
                if (images != null) {
                    // The avatar is drawn from the local file before the upload finishes, so it
                    // changes at once whatever the server answers.
                    var path = images[0].compressPath
                    ImageUtil.loadCircleImage(activity,path,0,userHead)
                    HttpUtils.getInstance().postImageOneNoProgress(Config.UPDATE_PIC_URL, path,Config.UPDATE,handler)
                    // Removed again by removeLoadDialog in the handler's UPDATE branch.
                    showLoadDialog(activity!!,"上传中")
                }
            }

            override fun onCompressFailed(images: ArrayList<TImage>?, msg: String?) {
                showToastShort(activity!!, "图片错误，请重新拍摄")
            }
        }).compress()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == customPop.CAMERA_CODE){
                Log.i("result","拍照头像返回数据----")
                // Camera result: crops the URI that BitmapUtil recorded for the capture to 300 by
                // 300, and the cropped bitmap returns here under ZOOM_CODE.
                val intent = BitmapUtil.startPhotoZoom(BitmapUtil.getmTakePictureUri(), 300, 300)
                startActivityForResult(intent,ZOOM_CODE)
            }else if (requestCode == customPop.PHOTO_CODE){
                Log.i("result","相册选择数据----")
                val uri = data!!.data
                var mContentResolver = activity!!.contentResolver;
                var bitmap = MediaStore.Images.Media.getBitmap(mContentResolver,uri)
                val w = bitmap.width
                val h = bitmap.height
                // Both sides must exceed 300 to be cropped: 400x400 goes to the crop screen, while
                // 400x250 fails the height test and is uploaded as it is.
                if (w > 300 && h >300){
                    Log.i("result","www=$w---hhh=$h")
                    val intent = BitmapUtil.startPhotoZoom(uri, 300, 300)
                    startActivityForResult(intent,ZOOM_CODE)
                }else{
                    // Unlike takeSuccess, this path uploads without showing the loading dialog.
                    var path = BitmapUtil.getRealPathFromURI(activity, uri)
                    ImageUtil.loadCircleImage(activity,path,0,userHead)
                    HttpUtils.getInstance().postImageOneNoProgress(Config.UPDATE_PIC_URL, path,Config.UPDATE,handler)
                }
            }else if (requestCode == ZOOM_CODE){
                Log.i("result","执行剪裁返回----")
                val extras = data!!.extras
                // The crop screen returns its bitmap in the "data" extra; it is saved under the
                // current millisecond time plus ".png" before upload.
                var bitmap: Bitmap = extras?.getParcelable<Bitmap>("data")!!
                val path = BitmapUtil.saveImg(bitmap, System.currentTimeMillis().toString() + ".png", activity)
                HttpUtils.getInstance().postImageOneNoProgress(Config.UPDATE_PIC_URL, path,Config.UPDATE,handler)
                ImageUtil.loadCircleImage(activity,path,0,userHead)
            }
        }
    }
    /**
     * Runs on the main looper so handleMessage can touch views; every message's obj is cast to
     * String, so each sender must put the raw response text there.
     */
    private val handler = object : Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            var result = msg.obj as String;
            Log.i("result","--------"+result)
            when(msg.what){
                Config.UPDATE ->{
                    removeLoadDialog()
                    // optInt yields 0 when "code" is missing, so a reply without it is treated
                    // like any other non-success code and ignored.
                    val obj = JSONObject(result)
                    val code = obj.optInt("code")
                    if (code == Config.SUCCESS){
                        updatePicId = obj.optInt("id")
                        saveUser(updatePicId)
                    }
                }
                Config.SAVE_USER ->{
                    var obj = JSONObject(result)
                    showToastShort(activity!!,obj.optString("msg"))
                }
                Config.GET_USER_INFO ->{
                    var obj = JSONObject(result)
                    val code = obj.optInt("code")
                    if (code == Config.SUCCESS){
                        // "result" holds the user as a JSON string, which gson maps onto UserInfo.
                        var str = obj.optString("result")
                        var userInfo = gson.fromJson(str,UserInfo::class.java)
                        showUser(userInfo)
                    }
                }
            }
        }
    }

    /**
     * A path without "http" anywhere in it is treated as relative and prefixed with Config.IP, so
     * "/upload/a.png" becomes Config.IP + "/upload/a.png".
     */
    private fun showUser(userInfo: UserInfo) {
        var pic = userInfo.image
        if (!pic.contains("http")){
            pic = Config.IP + pic
        }
        ImageUtil.loadCircleImage(activity,pic,0,userHead)
        tvNick.setText(userInfo.username)
        // Balance is shown after a yen sign and a space, with no formatting of the number.
        tvMoney.setText("￥ " + userInfo.balance)
    }

    /**
     * Sends empty strings for the first two arguments and the constant 2 together with the new
     * picture id and the stored uid; the reply is handled by the SAVE_USER branch.
     */
    fun saveUser(picId : Int){
        send.saveUser("","",picId,Share.getUid(activity!!),2,handler)
    }
    private fun initAdapter() {
        // Three columns with nine entries gives three full rows.
        val gridLayoutManager = GridLayoutManager(activity,3)
        recyclerView.layoutManager  = gridLayoutManager
        recyclerView.addItemDecoration(DividerItemDecoration(activity,1,R.drawable.line))
        recyclerView.addItemDecoration(DividerItemDecoration(activity,0,R.drawable.line))
        recyclerView.adapter = UserAdapter()
    }
    inner class UserAdapter : RecyclerView.Adapter<UserAdapter.VH>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val view = LayoutInflater.from(context).inflate(R.layout.user_item, parent, false)
            val vh = VH(view)
            // The listener is attached once per holder and reads adapterPosition at click time, so
            // a recycled holder reports its current row; NO_POSITION (-1) matches no case in jump
            // and does nothing.
            view.setOnClickListener(View.OnClickListener {
                jump(vh.adapterPosition)
            })
            return vh
        }

        override fun getItemCount(): Int {
            return picArr.size
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            // Decodes the drawable into a new bitmap on every bind.
            holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context!!.resources,picArr[position]))
            holder.textView.text = strArr[position]
        }
        inner class VH(view: View) :RecyclerView.ViewHolder(view) {
            val imageView : ImageView = view.findViewById(R.id.user_image_view)
            val textView : TextView = view.findViewById(R.id.user_tv_title)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the ButterKnife bindings made in onCreateView.
        unBinder!!.unbind()
    }

    /**
     * Positions 0 and 5 switch MainActivity to tabs 1 and 2, which requires the host to be a
     * MainActivity; 1 and 2 pass "code" extras of 1 and 2; the rest open screens with no extras,
     * and any other position is ignored.
     */
    fun jump(adapterPosition: Int) {
        when(adapterPosition){
            0 ->{
                (activity as MainActivity).show(1)
            }
            1 ->{
                var intent = Intent(activity, CheckInActivity::class.java)
                intent.putExtra("code",1)
                startActivity(intent)
            }
            2 ->{
                var intent = Intent(activity, FaActivity::class.java)
                intent.putExtra("code",2)
                startActivity(intent)
            }
            3 ->{
                startActivity(Intent(activity,MySendMessageActivity::class.java))
            }
            4 ->{
                startActivity(Intent(activity,MyMessageActivity::class.java))
            }
            5 ->{
                (activity as MainActivity).show(2)
            }
            6 ->{
                startActivity(Intent(activity,MyCommentActivity::class.java))
            }
            7 ->{
                startActivity(Intent(activity,MyMoneyActivity::class.java))
            }
            8->{
                startActivity(Intent(activity,SetActivity::class.java))
            }
        }
    }

}
