/*
 * Drives a wallpaper app's screens. A Handler turns message codes 1 to 5 into a welcome screen, a
 * photo gallery, an update check, a random photo, or finishing the activity. Both photo screens
 * first make sure an image folder exists on external storage, seeding it with twelve bundled
 * pictures on first use. They then list its .jpg, .png and .bmp files into myfiles. The chosen
 * bitmap is held in background until a button passes it to setWallpaper. dataCache keeps decoded
 * gallery bitmaps by position, and gallery selection recycles the ones far from view.
 */
package com.evlenex.beautygirl;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.privino.AdManager;
import com.privino.AdView2;
import com.evlenex.beautygirl.view.UpdateView;
import com.evlenex.beautygirl.view.WelcomeView;
import com.waps.AppConnect;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends Activity {

	public static String updatetime="";  //更新时间
	
	public static String document = "BeautyPhoto/"; //手机图片存放路径

	/**
	 * Matches on the suffix of the lower-cased name, so "Photo.JPG" is accepted while "photo.jpeg"
	 * is not.
	 */
	private static final FileFilter IMAGES_FILTER = new FileFilter() {
		public boolean accept(File f) {
			final String tmp = f.getName().toLowerCase();
			return (tmp.endsWith(".jpg")) || (tmp.endsWith(".png"))
					|| (tmp.endsWith(".bmp"));
		}
	};

	private AdView2 mAdView;
	/**
	 * Screen size in pixels, filled in onCreate before the first screen is shown.
	 */
	public int width = 0;
	public int height = 0;
	public List<String> myfiles;  //所有图片的路径
	public List<String> str;

	public Gallery galleryFlow = null;
	public ImageView imageView = null;
	public ImageButton backbtn = null;
	public ImageButton setbackgroundbtn = null;
	/**
	 * Bitmap that both set-wallpaper buttons apply. It is replaced on each gallery selection or
	 * random pick, and on the random screen it is null when the folder holds no images.
	 */
	public Bitmap background = null;
	public ImageBaseAdapter adapter = null;

	/**
	 * Keys are gallery positions. releaseBitmap and freeBitmapFromIndex recycle and drop entries
	 * far from view, and recycleBitmap empties the cache when the gallery is left.
	 */
	public HashMap<Integer, Bitmap> dataCache = null;  //存放所有图片缓存

	public SharedPreferences sharedPreferences = null; //存放版本更新时间

	/**
	 * The handler is created with the activity, so its messages are handled on the main thread,
	 * where views may be replaced. Codes outside 1 to 5 are ignored.
	 */
	public Handler myHandler = new Handler() {  //用户与用户UI交互的函数
		public void handleMessage(Message msg) {

			if (msg.what == 1) {       //进入初始化welcomeview欢迎界面
				initWelcomeView();

			} else if (msg.what == 2) {   //进入初始化photoview界面

				initPhotoView();

			} else if (msg.what == 3) {   //begin检测更新

				initUpdateView();

			} else if (msg.what == 4) {

				initRandomView();

			} else if (msg.what == 5) {

				// Code 5 shows no screen, because initaboutView just finishes the activity.
				initaboutView();

			}

		}

	};

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		     AppConnect.getInstance(this);
		
		 
		// requestWindowFeature has to run before any content view is set, which is why it comes
		// before initWelcomeView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   //全屏
				WindowManager.LayoutParams.FLAG_FULLSCREEN);


		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		width = dm.widthPixels;
		height = dm.heightPixels;

	
		this.initWelcomeView();
		// The cache is created only after the welcome view, so it is still null while WelcomeView
		// is being built.
		dataCache = new HashMap<Integer, Bitmap>();
		
        AdManager.initAd(MainActivity.this, "YOUR_PUBLISHER_ID",  // 发布ID
                                                                 "YOUR_SLOT_ID",  // 主发布位ID
                                                                 "BeautyPhoto",  // soft名称
                                                                 Color.RED,    // 广告内容文字的颜色
                                                                 100,     // 广告条的透明度
                                                                 Color.WHITE,  // 广告条点击后背景的颜色
                                                                 "1.3",   // 版本
                                                                 false   // 测试模式
                                 );
	    
	}


	/**
	 * 过滤文件，即选择处图片文件支持的类型
	 */
	private List<String> fill(File folder) {
		List<String> files = new ArrayList<String>();
		File[] images = folder.listFiles(IMAGES_FILTER); // null when the folder is missing

		// Swapping in an empty array turns a missing or unreadable folder into an empty list
		// instead of a NullPointerException. Paths come in the unspecified order that listFiles
		// returns.
		for (File file : images == null ? new File[0] : images) {
			files.add(file.getAbsolutePath());
		}

		return files;

	}

	
	/**
	 * Does the same listing as fill but keeps only bare names, e.g. "img001.jpg" instead of its
	 * absolute path.
	 */
	public List<String> filename(File folder) {
		
		List<String> filenames = new ArrayList<String>();
		File[] images = folder.listFiles(IMAGES_FILTER); // null when the folder is missing
		
		 for(File file : images == null ? new File[0] : images){
			 filenames.add(file.getName());
		 }
		
		return filenames;
	}

	/**
	 * 欢迎界面，也是主界面
	 */
	public void initWelcomeView() {	
		 setContentView(new WelcomeView(this, this));  //WelcomeView主界面,并传入MainActivity进入。
	}

	/**
	 * 导航显示所有图片的界面
	 */
	public void initPhotoView() {
		
		// Seeding runs before the folder is listed, so a first run already sees the bundled
		// images.
		hasDocuments();//是否文件不存在
		setContentView(R.layout.photoview);
        
		// 这里调用AdView 组件
        mAdView = (AdView2) findViewById(R.id.adView);
		
		myfiles = new ArrayList<String>();

		String path = getSDPath(); //取得对应手机位置函数
		// Without mounted storage, getSDPath gives null, the path becomes "null/BeautyPhoto/",
		// nothing is listed, and the gallery stays empty.
		myfiles = fill(new File(path + "/" + MainActivity.document));

		this.adapter = new ImageBaseAdapter(this, myfiles, this);

		backbtn = (ImageButton) findViewById(R.id.backbtn);
		setbackgroundbtn = (ImageButton) findViewById(R.id.setbackgroundbtn);

		galleryFlow = (Gallery) findViewById(R.id.galleryflow);

		galleryFlow.setAdapter(this.adapter);

		galleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		galleryFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Each selection decodes the full file at that position for later use as
				// wallpaper, then recycles cached bitmaps lying more than three positions outside
				// the visible range.
				background = BitmapFactory.decodeFile(myfiles
						.get(position));

				MainActivity.this.releaseBitmap();

			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Every cached bitmap is recycled before the gallery is discarded. The list is
				// then emptied by removing all of its own elements.
				MainActivity.this.recycleBitmap();
				myfiles.removeAll(myfiles);
				MainActivity.this.initWelcomeView();

			}
		});

		setbackgroundbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A failure shows a short toast. A successful set shows nothing here.
					MainActivity.this.setWallpaper(background);

				} catch (IOException e) {

					e.printStackTrace();
					Toast.makeText(MainActivity.this, "桌面壁纸设置失败！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 检查更新界面
	 */
	public void initUpdateView() {
		hasDocuments();//是否文件不存在
		 // UpdateView is built only for what its constructor does, and the instance is not kept.
		 new UpdateView(MainActivity.this);
	}

	/**
	 * 随机图片效果界面
	 */
	public void initRandomView() {
		hasDocuments();//是否文件不存在
		setContentView(R.layout.photoview);
		background = null;
		imageView = (ImageView) findViewById(R.id.imageView);
		// The random screen reuses the gallery layout and turns on its single image view.
		imageView.setVisibility(View.VISIBLE);

		myfiles = new ArrayList<String>();

		String path = getSDPath();
		myfiles = fill(new File(path + "/" + MainActivity.document));

		// Math.random is below 1, so num falls in 0 to size-1. With 12 files, 0.999 gives 11. An
		// empty folder gives 0, which the next line guards against.
		int num = (int) (Math.random() * myfiles.size());

		background = myfiles.isEmpty() ? null : BitmapFactory.decodeFile(myfiles.get(num));

		imageView.setImageBitmap(background);

		backbtn = (ImageButton) findViewById(R.id.backbtn);

		setbackgroundbtn = (ImageButton) findViewById(R.id.setbackgroundbtn);

		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				myfiles.removeAll(myfiles);
				MainActivity.this.initWelcomeView();

			}
		});

		setbackgroundbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					MainActivity.this.setWallpaper(background);

				} catch (IOException e) {

					e.printStackTrace();
					Toast.makeText(MainActivity.this, "桌面壁纸设置失败！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 关于界面
	 */
	public void initaboutView() {
		this.finish();
	}

	/**
	 * 得到SD路径(图片的路径); null when no card is mounted, so the folder built on it lists nothing
	 */
	public String getSDPath() {
		File sdDir = null;
		// Only the MEDIA_MOUNTED state counts. Read-only or removed storage makes this return
		// null.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		return sdDir == null ? null : sdDir.toString();

	}

	/**
	 * 检查是否有BeautyPhoto文件夹，没有则自动创建一个文件夹 若第一次使用程序将相对应的图片导入到SD卡中
	 */
	public void hasDocuments() {
		FileUtils fileUtils = new FileUtils();
		// Seeding happens only when FileUtils reports the folder missing, so an existing but empty
		// folder gets no images.
		if (!fileUtils.isFileExist(MainActivity.document)) {

			// Twelve raw resources are decoded and saved as img001.jpg through img012.jpg. The
			// resource order (img10 to img17, then img6 to img9) decides the numbering.
			Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
					R.raw.img10);

			fileUtils.write2SDFromInput(MainActivity.document, "img001.jpg",
					bitmap);

			bitmap = BitmapFactory.decodeResource(this.getResources(),
					R.raw.img11);
			fileUtils.write2SDFromInput(MainActivity.document, "img002.jpg",
					bitmap);

			bitmap = BitmapFactory.decodeResource(this.getResources(),
					R.raw.img12);
			fileUtils.write2SDFromInput(MainActivity.document, "img003.jpg",
					bitmap);

			bitmap = BitmapFactory.decodeResource(this.getResources(),
					R.raw.img13);
			fileUtils.write2SDFromInput(MainActivity.document, "img004.jpg",
					bitmap);

			bitmap = BitmapFactory.decodeResource(this.getResources(),
					R.raw.img14);
			fileUtils.write2SDFromInput(MainActivity.document, "img005.jpg",
					bitmap);

			bitmap = BitmapFactory.decodeResource(this.getResources(),
					R.raw.img15);
			fileUtils.write2SDFromInput(MainActivity.document, "img006.jpg",
					bitmap);

			bitmap = BitmapFactory.decodeResource(this.getResources(),
					R.raw.img16);
			fileUtils.write2SDFromInput(MainActivity.document, "img007.jpg",
					bitmap);

			bitmap = BitmapFactory.decodeResource(this.getResources(),
					R.raw.img17);
			fileUtils.write2SDFromInput(MainActivity.document, "img008.jpg",
					bitmap);

			bitmap = BitmapFactory.decodeResource(this.getResources(),
					R.raw.img6);
			fileUtils.write2SDFromInput(MainActivity.document, "img009.jpg",
					bitmap);

			bitmap = BitmapFactory.decodeResource(this.getResources(),
					R.raw.img7);
			fileUtils.write2SDFromInput(MainActivity.document, "img010.jpg",
					bitmap);

			bitmap = BitmapFactory.decodeResource(this.getResources(),
					R.raw.img8);
			fileUtils.write2SDFromInput(MainActivity.document, "img011.jpg",
					bitmap);

			bitmap = BitmapFactory.decodeResource(this.getResources(),
					R.raw.img9);
			fileUtils.write2SDFromInput(MainActivity.document, "img012.jpg",
					bitmap);

		}

	}

	/**
	 * After this, none of the former cached bitmaps may be drawn, because a recycled bitmap cannot
	 * be used again. It is called as the gallery is being left.
	 */
	public void recycleBitmap() {
		for (Bitmap bitmap : this.dataCache.values()) {
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		this.dataCache.clear();
	}

	private void releaseBitmap() {

		// With positions 10 to 14 visible, startRelease is 7 and endRelease is 17. Entries 0 to 6
		// and 18 onward are recycled, which keeps 7 to 17, three on each side of the view.
		int startRelease = this.galleryFlow.getFirstVisiblePosition() - 3;
		int endRelease = this.galleryFlow.getLastVisiblePosition() + 3;

		// When the first visible position is below 3, startRelease is zero or negative and nothing
		// before the window is freed.
		for (int i = 0; i < startRelease; i++) {
			Bitmap bitmap = this.dataCache.get(i);
			if (bitmap != null) {
				this.dataCache.remove(i);
				bitmap.recycle();
			}
		}
		this.freeBitmapFromIndex(endRelease);
	}

	private void freeBitmapFromIndex(int start) {
		// The loop stops at myfiles.size(), so cache entries at positions past the list are not
		// visited.
		for (int i = start + 1; i < this.myfiles.size(); i++) {
			Bitmap bitmap = this.dataCache.get(i);
			if (bitmap != null) {
				this.dataCache.remove(i);
				bitmap.recycle();
			}
		}
	}

	/**
	 * 取得存放的version权限
	 * @return
	 */
	public String   getVersion(){
		 this.sharedPreferences =this.getSharedPreferences("version", Activity.MODE_PRIVATE);
		 // The value is written by writeVersion, and "" comes back before anything has been
		 // stored.
		 return this.sharedPreferences.getString("updatetime","");
		
	}
	
	/**
	 * 更新version权限
	 * @param updatetime
	 */
	public void writeVersion(String updatetime ){
		  this.sharedPreferences =this.getSharedPreferences("version", Activity.MODE_PRIVATE);
		  SharedPreferences.Editor editor = this.sharedPreferences.edit();
		  editor.putString("updatetime", updatetime);
		  // commit writes synchronously on the calling thread before returning.
		  editor.commit();
	}
	
}
