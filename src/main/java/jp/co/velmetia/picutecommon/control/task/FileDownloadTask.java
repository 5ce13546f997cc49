/*
 * Downloads one purchased resource from the server into a temporary file in 100 KB blocks,
 * resuming from the last complete block of an earlier temporary file, and then installs it. A
 * probe request in getFileSize reads the size, type, style, file name and title from response
 * headers into shared fields. download, doInBackground, doEncrypt and removeWorkFile all read
 * those fields later, so the probe must run first. Images other than skins get a low-res icon
 * (label images get one per font) and are encrypted into the resource directory, and their
 * ProductDto rows go through ShopFacade. Skin archives are unpacked into a folder named after the
 * file, where non-image files are copied and the rest encrypted. The dialog shows 2 and 5 during
 * the probe, 5 to 90 while downloading, 90 to 98 while installing and 99 at the end.
 */
package jp.co.velmetia.picutecommon.control.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.AndroidException;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import jp.co.velmetia.picutecommon.common.CommonUtil;
import jp.co.velmetia.picutecommon.common.Constants;
import jp.co.velmetia.picutecommon.common.FileUtil;
import jp.co.velmetia.picutecommon.common.StringUtil;
import jp.co.velmetia.picutecommon.common.camera.CameraConst;
import jp.co.velmetia.picutecommon.control.dto.FontResourceDto;
import jp.co.velmetia.picutecommon.control.dto.ProductDto;
import jp.co.velmetia.picutecommon.control.dto.StyleDto;
import jp.co.velmetia.picutecommon.control.facade.ShopFacade;
import jp.co.velmetia.pixtylin.R;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Integer progress values are percentages for the dialog, and the Integer result is a code that
 * onPostExecute turns into a toast, dialog or handler message.
 */
public class FileDownloadTask extends AsyncTask<Void, Integer, Integer> {
    
    private static final String LOGTAG = "FileDownloadTask";
    
    /**
     * Result codes returned by doInBackground. Besides these, Constants.DIALOG_DOWNLOAD_SIZE_OVER
     * is returned when the free-space check fails.
     */
    public static final int TASK_SUCCESS = 0;
    public static final int TASK_DOWNLOAD_ERROR = 1;
    private static final int TASK_ENCRYPT_ERROR = 2;
    private static final int TASK_NO_FILENAME_ERROR = 3;
    private static final int TASK_UNCOMPRESS_ERROR = 4;
    
    /**
     * 102,400 bytes per block request, so a 250,000-byte file is fetched as three blocks.
     */
    private static final int DIVIDED_DOWNLOAD_BLOCK_SIZE = 1024 * 100;
    
    /**
     * Holds the tmp_ download files.
     */
    private static final String DOWNLOAD_TEMP_DIR = Constants.BASE_PATH + "/downloadTemp";
    
    private static final String TMP_ZIP_FILES_DIR_NAME = "tmpZipFiles";
    
    /**
     * Extraction target for archives, ending in a separator so names can be appended directly. Its
     * bare name is stripped from parent folder names to get each file's relative subfolder.
     */
    private static final String TMP_ZIP_FILES_DIR = DOWNLOAD_TEMP_DIR
            + File.separator
            + TMP_ZIP_FILES_DIR_NAME
            + File.separator;
    
    /**
     * Prefix for the extra label icons, written as label_<n>_ in front of the low-res file name.
     */
    public static final String LABEL_RESOURCE_HALF_PRE = "label_";
    
    public static final String CORO_RESOURCE_HALF_PRE = "koro_h_";
    
    /**
     * Prefix put in front of a file name to form its low-res resource url, for example low_x.png.
     */
    public static final String LOWRE_SRESOURCE_URL_PRE = "low_";
    
    public static final String CORO_HALF_PRODUCT_END = "_h";
    
    /**
     * Created on first use by whichever method needs it first.
     */
    ShopFacade mShopFacade = null;
    
    private Activity owner;
    
    private String countryCd;
    
    private String languageCd;
    
    private String url;
    
    private String purchaseId;
    
    private String userAgent;
    
    private ProgressDialog dialog;
    
    private HttpClient httpClient;
    
    /**
     * Raw fileName header value from the probe. It names the temp file and the high-res url, and
     * it gives the skin folder name.
     */
    private String fileNameEncode;
    
    /**
     * URL-decoded form of fileNameEncode. It stays unset if decoding fails.
     */
    private String fileName;
    
    /**
     * DOWNLOAD_TEMP_DIR/tmp_<fileNameEncode>. This stays null until the probe succeeds.
     */
    private String tmpFile;
    
    /**
     * Built from the probe headers, then reused as the product for a single image or as the
     * template for the products made from an archive.
     */
    private ProductDto productDto;
    
    /**
     * When set, it receives the result instead of the toast or error dialog.
     */
    private Handler callbackHandler;
    
    /**
     * Products to insert: one per image plus any label font variants added by creatlabelIcon.
     */
    private List<ProductDto> productList;
    
    private String koroHalfHighresUrl;
    
    
    /**
     * Sample text drawn onto label icons. The balloon text is used for images tall enough to hold
     * a balloon.
     */
    private static final String STR_LABEL_SAMPLE = "Sample";
    
    private static final String STR_BALLOON_LABEL_SAMPLE = "Balloon Sample";

    
    /**
     * Only stores the inputs and builds the download endpoint from the domain and
     * resource_download strings. All download state is filled in later by the probe.
     */
    public FileDownloadTask(Activity owner,
                            String countryCd,
                            String languageCd,
                            String purchaseId, String userAgent) {
        this.owner = owner;
        this.countryCd = countryCd;
        this.languageCd = languageCd;
        this.purchaseId = purchaseId;
        this.userAgent = userAgent;
        
        url = Constants.HTTP_SCHEME + owner.getResources().getString(R.string.domain)
                + owner.getResources().getString(R.string.resource_download);
    }
    
    /**
     * Copies only the constructor inputs, so the copy starts with no download state and no
     * callback handler. An AsyncTask instance can run only once, so each retry needs a new object.
     */
    private FileDownloadTask ( FileDownloadTask source ) {
        this ( source.owner, source.countryCd, source.languageCd,
                source.purchaseId, source.userAgent );
    }
    
    @Override
    protected void onPreExecute() {
        Log.d(LOGTAG, "onPreExecute start");
        // The dialog cannot be dismissed by the user and uses a horizontal 0 to 100 bar that
        // onProgressUpdate moves.
        dialog = new ProgressDialog(owner);
        dialog.setCancelable(false);
        dialog.setTitle(owner.getResources().getString(R.string.down_loading));
        dialog.setMax(100);
        dialog.setIndeterminate(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.show();
    }
    
    @Override
    protected Integer doInBackground(Void... params) {
        // Every failure path returns its code straight away after removing work files. The product
        // rows are inserted only after every encryption has succeeded.
        Integer resultCode = TASK_SUCCESS;
        String file = "";
        try {
            file = download();
        } catch (AndroidException e) {
            Log.e("FileDownloadTask#doInBackground", e.getClass().getName(), e);
            // Not enough free space on the SD card
            resultCode = Constants.DIALOG_DOWNLOAD_SIZE_OVER;
            return resultCode;
        } catch (Exception e) {
            Log.e("FileDownloadTask#doInBackground", e.getClass().getName(), e);
            resultCode = TASK_DOWNLOAD_ERROR;
            return resultCode;
        }
        
        // An empty fileName header passes the path check in getFileSize, so it is caught here.
        // onPostExecute still deletes the temp file.
        if (fileNameEncode == null || fileNameEncode.length() == 0) {
            resultCode = TASK_NO_FILENAME_ERROR;
            return resultCode;
        }
        if (!Constants.CODEBOOK_TYPE_ID_SKIN.equals(productDto.getTypeId())) {
            productList = new ArrayList<ProductDto>();
            Bitmap.CompressFormat imgFormat;
            if (FileUtil.isZipFileByFileName(fileNameEncode)) {
                // Empties the extraction folder first so the list below holds only this archive's
                // files.
                clearTmpZipFiles();
                try {
                    FileUtil.unCompress(new File(file), TMP_ZIP_FILES_DIR);
                } catch (Exception e) {
                    Log.e("FileDownloadTask#doInBackground", e.getClass().getName(), e);
                    removeWorkFile();
                    resultCode = TASK_UNCOMPRESS_ERROR;
                    return resultCode;
                }
                int index = 0;
                List<File> files = FileUtil.getFileList(TMP_ZIP_FILES_DIR);
                // Each file's subfolder prefix is the name of its immediate parent with
                // TMP_ZIP_FILES_DIR_NAME removed. A file directly in tmpZipFiles gets "", and one
                // in tmpZipFiles/a gets "a/".
                for (File f : files) {
                    String fileDir = new File(f.getParent()).getName();
                    fileDir = fileDir.replace(TMP_ZIP_FILES_DIR_NAME, "");
                    if (StringUtil.isNotEmpty(fileDir)) {
                        fileDir += File.separator;
                    }
                    System.out.println(fileDir);
                    imgFormat = FileUtil.getPictureFileSuffix(f.getName());
                    // Files that are not pictures are skipped and do not use up an index.
                    if (imgFormat != null) {
                        // A zero-padded four-digit counter is appended to purchaseId, so the first
                        // image of purchase P1 becomes P10000 and the third becomes P10002.
                        String indexStr = String.format("%04d", index++);
                        ProductDto columnProductDto = new ProductDto();
                        columnProductDto.setProductId(purchaseId + indexStr);
                        columnProductDto.setPurchaseId(productDto.getPurchaseId());
                        columnProductDto.setTypeId(productDto.getTypeId());
                        columnProductDto.setStyleId(productDto.getStyleId());
                        columnProductDto.setCountryCd(productDto.getCountryCd());
                        columnProductDto.setTitle(productDto.getTitle());
                        // The low-res url keeps the subfolder and adds the prefix, for example
                        // a/low_x.png, while the high-res url is a/x.png.
                        columnProductDto.setLowresResourceUrl(fileDir + LOWRE_SRESOURCE_URL_PRE
                                + f.getName());
                        columnProductDto.setHighresResourceUrl(fileDir + f.getName());
                        productList.add(columnProductDto);
                        
                        // Writes the low-res icon, or for labels the per-font icons, which may
                        // also append more products to productList.
                        String koroHalfPath = creatIcon(f.getPath(), columnProductDto, imgFormat);
                        try {
                            doEncrypt(f.getPath(), columnProductDto.getTypeId(),
                                    columnProductDto.getHighresResourceUrl(), koroHalfPath,
                                    koroHalfHighresUrl);
                            // index has already been advanced, so after the 2nd image of 4 listed
                            // files this shows 90 + (int)(0.5 * 8) = 94. The list size also counts
                            // non-image files.
                            publishProgress((int) ((float) index / files.size() * 8.0F) + 90);
                        } catch (Exception e) {
                            Log.e("FileDownloadTask#doInBackground", e.getClass().getName(), e);
                            removeWorkFile();
                            resultCode = TASK_ENCRYPT_ERROR;
                            return resultCode;
                        }
                    }
                }
            } else {
                imgFormat = FileUtil.getPictureFileSuffix(fileNameEncode);
                if (imgFormat != null) {
                    // A single image reuses the probe's productDto with purchaseId as its product
                    // id.
                    productDto.setProductId(purchaseId);
                    productDto.setLowresResourceUrl(LOWRE_SRESOURCE_URL_PRE + fileNameEncode);
                    productDto.setHighresResourceUrl(fileNameEncode);
                    productList.add(productDto);
                    String koroHalfPath = creatIcon(file, productDto, imgFormat);
                    publishProgress(95);
                    try {
                        doEncrypt(file, productDto.getTypeId(), fileNameEncode, koroHalfPath,
                                koroHalfHighresUrl);
                    } catch (Exception e) {
                        Log.e("FileDownloadTask#doInBackground", e.getClass().getName(), e);
                        removeWorkFile();
                        resultCode = TASK_ENCRYPT_ERROR;
                        return resultCode;
                    }
                }
            }
            
            // Only reached when no encryption failed. If the single file is not a picture,
            // productList is empty and nothing is inserted.
            insertProductData();
        } else {
            String skinFileName;
            // The skin folder is the file name without its last extension, so blue.zip gives blue/
            // and a name with no dot is used whole.
            if (fileNameEncode.contains(".")) {
                skinFileName = fileNameEncode.substring(0, fileNameEncode.lastIndexOf(".")) + File.separator;
            } else {
                skinFileName = fileNameEncode + File.separator;
            }
            String skinFileNamePath = CommonUtil.getResourceDirByType(productDto.getTypeId()) + File.separator + skinFileName;
            // Rejects names whose folder resolves outside the resource directory or onto the
            // directory itself. For example, ".." becomes "." and resolves to the base, which
            // fails because the base is compared with a trailing separator.
            if (!isInsideDir(CommonUtil.getResourceDirByType(productDto.getTypeId()), skinFileNamePath)) {
                removeWorkFile();
                resultCode = TASK_NO_FILENAME_ERROR;
                return resultCode;
            }
            // Removes any earlier copy of this skin so files from an older version do not remain.
            FileUtil.delDir(skinFileNamePath);
            if (FileUtil.isZipFileByFileName(fileNameEncode)) {
                clearTmpZipFiles();
                try {
                    FileUtil.unCompress(new File(file), TMP_ZIP_FILES_DIR);
                } catch (Exception e) {
                    Log.e("FileDownloadTask#doInBackground", e.getClass().getName(), e);
                    removeWorkFile();
                    resultCode = TASK_UNCOMPRESS_ERROR;
                    return resultCode;
                }
                int index = 0;
                List<File> files = FileUtil.getFileList(TMP_ZIP_FILES_DIR);
                for (File f : files) {
                    // Incremented before work so that the progress reported below counts the
                    // current file.
                    index++;
                    String fileDir = new File(f.getParent()).getName();
                    fileDir = fileDir.replace(TMP_ZIP_FILES_DIR_NAME, "");
                    if (StringUtil.isNotEmpty(fileDir)) {
                        fileDir += File.separator;
                    }
                    // Non-image, non-zip skin files are copied as they are; the rest is encrypted
                    if (FileUtil.getPictureFileSuffix(f.getName()) == null
                            && !FileUtil.isZipFileByFileName(f.getName())) {
                        File dlSkinFile = new File(skinFileNamePath);
                        if (!dlSkinFile.exists()) {
                            // Only this branch creates the skin folder, because doEncrypt creates
                            // its own parent directories.
                            dlSkinFile.mkdirs();
                        }
                        FileUtil.copyFile(new File(f.getPath()),
                                new File(skinFileNamePath + f.getName()));
                    }else {
                        try {
                            // The relative name keeps the archive subfolder, and doEncrypt adds
                            // the skin folder in front of it.
                            doEncrypt(f.getPath(), productDto.getTypeId(), fileDir + f.getName(), null,
                                    null);
                        } catch (Exception e) {
                            Log.e("FileDownloadTask#doInBackground", e.getClass().getName(), e);
                            removeWorkFile();
                            resultCode = TASK_ENCRYPT_ERROR;
                            return resultCode;
                        }
                    }
                    // Reported for every listed file, so the last one shows 90 + 8 = 98.
                    publishProgress((int) ((float) index / files.size() * 8.0F) + 90);
                }
            } else {
                publishProgress(95);
                try {
                    doEncrypt(file, productDto.getTypeId(), fileNameEncode, null,
                            null);
                } catch (Exception e) {
                    Log.e("FileDownloadTask#doInBackground", e.getClass().getName(), e);
                    removeWorkFile();
                    resultCode = TASK_ENCRYPT_ERROR;
                    return resultCode;
                }
            }
        }
        
        // Stops at 99. The dialog is closed in onPostExecute rather than filled to 100.
        publishProgress(99);
       
        return resultCode;
    }
    
    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the UI thread with the value passed to publishProgress.
        dialog.setProgress(values[0]);
    }
    
    @Override
    protected void onPostExecute(Integer result) {
        // Deletes the temp download whatever the result. The resume branch in download therefore
        // only sees a file left by a run that reached neither this method nor onCancelled.
        removeWorkFile();
        
        dialog.dismiss();

        if (callbackHandler == null) {
            // Without a handler, every result other than success, including size-over, shows the
            // same connection error dialog.
            if (result == TASK_SUCCESS) {
                Toast.makeText(owner, getMessage(result), Toast.LENGTH_SHORT).show();
            } else {
                owner.showDialog(Constants.DIALOG_HTTP_CONNECTION_ERROR);
            }
        } else {
            // The message has what 0 and carries the Integer result code as its obj.
            callbackHandler.sendMessage(Message.obtain(callbackHandler, 0, result));
        }
    }
    
    @Override
    protected void onCancelled() {
        Log.d(LOGTAG, "onCancelled");
        if (httpClient != null) {
            // Shuts down the client's connection manager and releases its connections.
            httpClient.getConnectionManager().shutdown();
        }
        
        removeWorkFile();

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        
        // A cancel always ends in the user-canceled dialog, even when a callback handler is set.
        owner.showDialog(Constants.DIALOG_DOWNLOAD_USER_CANCELED);
    }
    
    private String getMessage(Integer resultCode) {
        return (resultCode == TASK_SUCCESS) ? owner.getResources()
                .getString(R.string.download_success) : owner.getResources()
                .getString(R.string.download_failed);
    }
    
    /**
     * Must be set before the task finishes. Once set, onPostExecute hands the result over and
     * shows nothing itself.
     */
    public void setCallbackHandler(Handler callbackHandler) {
        this.callbackHandler = callbackHandler;
    }
    
    /**
     * Returns the path of a complete temp file. The probe, the free-space check and the block loop
     * run in that order, and the stream is closed in finally on every path.
     */
    private String download() throws IOException, AndroidException {
        FileOutputStream out = null;
        Log.d(LOGTAG, "download Start");
        Log.d(LOGTAG, "url=" + url);
        try {
            // The temp directory must exist before the FileOutputStream below can create the file.
            File parentDir = new File(DOWNLOAD_TEMP_DIR);
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            httpClient = new DefaultHttpClient();
            
            HttpParams params = httpClient.getParams();
            // Connect and read timeouts of 30 seconds apply to every request made through this
            // client, including the style download.
            HttpConnectionParams.setConnectionTimeout(params, 30000);
            HttpConnectionParams.setSoTimeout(params, 30000);
            
            // Besides the size, this fills productDto, fileNameEncode and tmpFile, which are used
            // from here on.
            long fileSize = getFileSize();
            
            // A missing or zero size ends as TASK_DOWNLOAD_ERROR in doInBackground.
            if (fileSize <= 0L) {
                throw new IOException();
            }
            String SDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            StatFs statfs = new StatFs(SDCardPath);
            // Free space in KB. The long cast keeps block size times block count from overflowing
            // int.
            long freeSpaceSize = ((long) statfs.getBlockSize() * statfs.getAvailableBlocks()) / 1024;
            // Requires 2.5 times the file size plus 1 KB. A 4,000,000-byte file needs 10,000,000 /
            // 1024 + 1 ≈ 9766.6 KB free.
            if (((fileSize * 2.5) / 1024 + 1) > freeSpaceSize) {
                throw new AndroidException("Free area　of SDCard is not enough! size = " + fileSize * 2.5);
            }
                        
            int startPagerNum = 0;
            // Block count rounded up: 250,000 / 102,400 is 2 with 45,200 left over, so the count
            // is 3.
            int endPagerNum = (int) (fileSize / DIVIDED_DOWNLOAD_BLOCK_SIZE);
            if ((fileSize % DIVIDED_DOWNLOAD_BLOCK_SIZE) != 0) {
                endPagerNum++;
            }
            Log.d(LOGTAG, ">>end=" + endPagerNum);
            
            File file = new File(tmpFile);
            
            // Resume from the last complete block of an earlier temporary file; a partial block
            // after it is cut off and downloaded again
            if (file.exists()) {
                // A temp file already at full size is reused without any block requests.
                if (file.length() >= fileSize) {

                     publishProgress(90);

                    return file.getPath();
                }
                
                // Counts only complete blocks. A 230,000-byte leftover gives 2, so the file is cut
                // to 204,800 bytes and fetching restarts at block 2.
                startPagerNum = (int) (file.length() / DIVIDED_DOWNLOAD_BLOCK_SIZE);
            }
            // Append mode makes the writes continue after the truncation point. A new file is
            // truncated to 0, which does nothing.
            out = new FileOutputStream(file, true);
            out.getChannel().truncate((long) startPagerNum * DIVIDED_DOWNLOAD_BLOCK_SIZE);
            for (int i = startPagerNum; i < endPagerNum; i++) {
                out.write(partialDownloadBy(fileSize, i));
                out.flush();
                // Block i of n shows 85 * i / n + 5 in integer math, so with 3 blocks the values
                // are 5, 33 and 61. The jump to 90 comes after the loop.
                publishProgress(85 * i / endPagerNum + 5);
            }
            Log.d(LOGTAG, "download End");
            
             publishProgress(90);

            return file.getPath();
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }
    
    /**
     * Probe request: no byte range, then the metadata is read from headers. A missing header makes
     * getHeaders(...)[0] throw, which doInBackground reports as a download error.
     */
    private long getFileSize() throws IOException, AndroidException {        
            HttpPost request = new HttpPost(url);
            request.setHeader("User-Agent", userAgent);
            request.setHeader("Accept-Charset", "utf-8");
            request.setHeader("countryCd", countryCd);
            request.setHeader("languageCd", languageCd);
            request.setHeader("productId", purchaseId);
            // Sends startIndex -1 instead of a real offset, unlike the block requests.
            request.setHeader("startIndex", String.valueOf(-1));
            
            HttpResponse response = httpClient.execute(request);
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK
                    && response.getStatusLine().getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT) {
                throw new IOException("Bad Status Code!: status="
                        + response.getStatusLine().getStatusCode());
            }
            // The probe has no body to read: release the connection for the next request
            response.getEntity().consumeContent();
            
            // A non-numeric value throws NumberFormatException and ends as a download error.
            long fileSize = Long.valueOf(response.getHeaders("fileSize")[0].getValue());
            
            Log.d(LOGTAG, "fileSize = " + fileSize);
            productDto = new ProductDto();
            productDto.setPurchaseId(purchaseId);
            productDto.setTypeId(response.getHeaders("typeId")[0].getValue());
            // Skin products have no style, so no styleId header is read for them.
            if(!Constants.CODEBOOK_TYPE_ID_SKIN.equals(productDto.getTypeId()))
            {
                productDto.setStyleId(response.getHeaders("styleId")[0].getValue());
            }
            productDto.setCountryCd(countryCd);
            fileNameEncode = response.getHeaders("fileName")[0].getValue();
            // Accepts only a name that resolves directly inside the temp directory. "x.zip"
            // passes, while "../x.zip" or "a/x.zip" throw.
            if (StringUtil.isNotEmpty(fileNameEncode) && !isFileInDir(DOWNLOAD_TEMP_DIR, fileNameEncode)) {
                throw new IOException("Bad fileName: " + fileNameEncode);
            }
            tmpFile = DOWNLOAD_TEMP_DIR + "/tmp_" + fileNameEncode;
            
            Log.d(LOGTAG, "fileNameEncode=" + fileNameEncode);
            Log.d(LOGTAG, "tmpFile=" + tmpFile);
            
            // A decoding failure is only logged, so fileName and the title may stay unset without
            // stopping the download.
            try {
                this.fileName = URLDecoder.decode(fileNameEncode, "utf-8");
                Log.d(LOGTAG, "fileName=" + fileName);
                productDto.setTitle(URLDecoder.decode(response.getHeaders("title")[0].getValue(), "utf-8"));
            } catch (Exception e) {
                Log.e(LOGTAG, e.toString());
            }
            publishProgress(2);

            if (!Constants.CODEBOOK_TYPE_ID_SKIN.equals(productDto.getTypeId()))
            {
                if (mShopFacade == null) {
                    mShopFacade = new ShopFacade(owner);
                }
                // Style data is fetched only when ShopFacade has no record for this type and
                // style, so it is downloaded once per style.
                if (!mShopFacade.isExistsStyleData(productDto.getTypeId(), productDto.getStyleId())) {
                    doStyleDataDownload(productDto.getTypeId(), productDto.getStyleId(),countryCd, languageCd);
                }
            }
            publishProgress(5);
            return fileSize;
    }
    
    /**
     * Saves a style's icon file and records a StyleDto. Nothing happens unless the type, style and
     * country are all non-empty. It uses httpClient, so it may only run after download has created
     * the client.
     */
    private void doStyleDataDownload(String typeId, String styleId,String countryCd, String languageCd)
            throws IOException, AndroidException {
        if(StringUtil.isNotEmpty(typeId) && StringUtil.isNotEmpty(styleId) && StringUtil.isNotEmpty(countryCd))
        {            
            Log.d(LOGTAG, "doStyleDataDownload start!");
            
            FileOutputStream out = null;
            String iconFileNameEncode = null;
            String copyright = null;
            String styleDlUrl = Constants.HTTP_SCHEME + owner.getResources().getString(R.string.domain)
                    + owner.getResources().getString(R.string.style_data_download);
         
            HttpPost request = new HttpPost(styleDlUrl);
            request.setHeader("User-Agent", userAgent);
            request.setHeader("Accept-Charset", "utf-8");
            request.setHeader("type", typeId);
            request.setHeader("style", styleId);
            request.setHeader("countryCd",countryCd);
            request.setHeader("languageCd",languageCd);
            
            try {
                HttpResponse response = httpClient.execute(request);
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK
                        && response.getStatusLine().getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT) {
                    throw new IOException("Bad Status Code!: status="
                            + response.getStatusLine().getStatusCode());
                }
                
                long styleIconFileSize = Long.valueOf(response.getHeaders("fileSize")[0].getValue());

                Log.d(LOGTAG, "styleIconfileSize = " + styleIconFileSize);
                String SDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                StatFs statfs = new StatFs(SDCardPath);
                long freeSpaceSize = ((long) statfs.getBlockSize() * statfs.getAvailableBlocks()) / 1024;
                // Unlike the main download, the icon only needs its own size plus 1 KB free.
                if ((styleIconFileSize / 1024 + 1) > freeSpaceSize) {
                    throw new AndroidException("Free area　of SDCard is not enough! size = " + styleIconFileSize);
                }

                iconFileNameEncode = response.getHeaders("fileName")[0].getValue();
                // Same path check as the main file name, applied to the style icon directory.
                if (StringUtil.isNotEmpty(iconFileNameEncode)
                        && !isFileInDir(CommonUtil.getStyleIconDir(owner), iconFileNameEncode)) {
                    throw new IOException("Bad fileName: " + iconFileNameEncode);
                }
                
                String iconFilePath = CommonUtil.getStyleIconDir(owner) + File.separator
                        + iconFileNameEncode;
                Log.d(LOGTAG, "iconFileNameEncode=" + iconFileNameEncode);
                Log.d(LOGTAG, "iconFilePath=" + iconFilePath);


                Header[] headers = response.getHeaders("copyright");
                if (headers != null && headers.length > 0) {
                    copyright = headers[0].getValue();
                }
                if(StringUtil.isNotEmpty(copyright)){
                    copyright = URLDecoder.decode(response.getHeaders("copyright")[0].getValue(), "utf-8");
                }
                Log.d(LOGTAG, "copyright=" + copyright);
                
                File iconFile = new File(iconFilePath);
                // Any earlier icon with the same name is replaced.
                if(iconFile.exists()){
                    iconFile.delete();
                }
                if (!iconFile.getParentFile().exists()) {
                    iconFile.getParentFile().mkdirs();
                }
                iconFile.createNewFile();
            
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                // The whole response body is buffered in memory before being written.
                response.getEntity().writeTo(bout);
                out = new FileOutputStream(iconFile);
                try {
                    out.write(bout.toByteArray());
                    out.flush();
                } finally {
                    out.close();
                }

                }catch(Exception e){
                // Logs and rethrows, so no StyleDto is inserted for a failed icon and the error
                // reaches doInBackground through the probe.
                Log.d(LOGTAG, e.toString());
                e.printStackTrace();
                throw e;
            }
            
            // Recorded only after the icon has been written.
            StyleDto styleDto = new StyleDto();
            styleDto.setTypeId(typeId);
            styleDto.setStyleId(styleId);
            styleDto.setCountryCd(countryCd);
            styleDto.setResourceName(iconFileNameEncode);
            styleDto.setCopyright(copyright);
            if(mShopFacade== null){
                mShopFacade = new ShopFacade(owner);
            }
            mShopFacade.insertStyleData(styleDto);

            Log.d(LOGTAG, "doStyleDataDownload end!");
        }
    }
    
    /**
     * Fetches one block as an inclusive byte range. Block 1 asks for 102,400 to 204,799, and for a
     * 250,000-byte file block 2 has its end clamped to 250,000.
     */
    private byte[] partialDownloadBy(long fileSize, int block) throws IOException {
        Log.d(LOGTAG, "partialDownloadBy current=" + block);
            
        long startIndex = DIVIDED_DOWNLOAD_BLOCK_SIZE * block;
        long endIndex = (block + 1) * DIVIDED_DOWNLOAD_BLOCK_SIZE - 1;
        
        if (endIndex > fileSize) {
            endIndex = fileSize;
        }
        
        Log.d(LOGTAG, "startIndex =" + startIndex);
        Log.d(LOGTAG, "endIndex =" + endIndex);
        
        HttpPost request = new HttpPost(url);
        request.setHeader("User-Agent", userAgent);
        request.setHeader("Accept-Charset", "utf-8");
        request.setHeader("countryCd", countryCd);
        request.setHeader("productId", purchaseId);
        request.setHeader("fileName", fileNameEncode);
        request.setHeader("startIndex", String.valueOf(startIndex));
        request.setHeader("endIndex", String.valueOf(endIndex));
        
        // The range travels in custom headers, and the whole response body is returned as the
        // block's bytes.
        HttpResponse response = httpClient.execute(request);
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK
                && response.getStatusLine().getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT) {
            throw new IOException("Bad Status Code!: status="
                    + response.getStatusLine().getStatusCode());
        }
        
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        response.getEntity().writeTo(bout);

        return bout.toByteArray();
    }

    /**
     * Decodes the full image, scales it to the type's icon box and writes it under the low-res
     * directory at column's low-res url. Label images go to creatlabelIcon instead. Skins and
     * missing inputs are skipped.
     */
    private String creatIcon(String file, ProductDto column, Bitmap.CompressFormat imgFormat) {
        String ret = null;
        if (StringUtil.isEmpty(file) || column == null || imgFormat == null || Constants.CODEBOOK_TYPE_ID_SKIN.equals(column.getTypeId())) {
            return ret;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file);
        int width;
        int height;
        Bitmap bitmapNew = null;
        float scale = 1;
        String imgfiledir = CommonUtil.getLowresResourceDirByType(owner, column.getTypeId());
        File imgFileDirF = new File(imgfiledir);
        if (!imgFileDirF.exists()) {
            imgFileDirF.mkdirs();
        }
        // Non-KORO types use the smaller of the width and height ratios so the image fits the box.
        // A box of 200x100 and an 800x200 image give min(0.25, 0.5) = 0.25, which is 200x50. KORO
        // images keep their size.
        if (!Constants.CODEBOOK_TYPE_ID_KORO.equals(column.getTypeId())) {
            PointF pointF = CommonUtil.getIconWidthAndHeightByType(column.getTypeId());
            scale = pointF.x / bitmap.getWidth();
            float heightScale = pointF.y / bitmap.getHeight();
            if (heightScale < scale) {
                scale = heightScale;
            }
        }

        // With a scale of exactly 1 the decoded bitmap itself is written, so both variables refer
        // to the same object.
        if (scale != 1) {
            width = bitmap.getWidth();
            width = (int)(width * scale);
            height = bitmap.getHeight();
            height = (int)(height * scale);
            bitmapNew = Bitmap.createScaledBitmap(bitmap, width, height, true);
        } else {
            bitmapNew = bitmap;
        }
        if (bitmapNew != null) {
            // Picks the label size whose background height/width ratio exactly equals the original
            // image's ratio. If none matches, index 0 is used.
            if (Constants.CODEBOOK_TYPE_ID_LABEL.equals(column.getTypeId())){
                int size = 0;
                for (int i = 0; i < Constants.LABEL_BG_HEIGHT.length; i++) {
                    if ((bitmap.getHeight() * 1.0f / bitmap.getWidth()) == (Constants.LABEL_BG_HEIGHT[i] * 1.0f / Constants.LABEL_BG_WIDTH[i])) {
                        size = i;
                        break;
                    }
                }
                creatlabelIcon(bitmapNew, scale, column, imgFormat, size);
            } else {
                try {
                    // The low-res url can contain a subfolder, so parent directories are created
                    // as needed.
                    File imgFile = new File(imgfiledir + File.separator + column.getLowresResourceUrl());
                    if (!imgFile.getParentFile().exists()) {
                        imgFile.getParentFile().mkdirs();
                    }
                    if (imgFile.exists()) {
                        imgFile.delete();
                    }
                    FileOutputStream bos = new FileOutputStream(imgFile.getAbsolutePath());
                    try {
                        bitmapNew.compress(imgFormat, 100, bos);
                        bos.flush();
                    } finally {
                        bos.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The isRecycled checks keep the shared bitmap from being recycled twice when no scaling
        // was done.
        if (bitmapNew != null && !bitmapNew.isRecycled()) {
            bitmapNew.recycle();
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        System.gc();
        return ret;
    }
    
    /**
     * Draws the sample text in each default label font and writes one icon per font. If column has
     * no fontId, the first font is assigned to column and uses its own low-res url. Every other
     * font adds a new ProductDto to productList with a label_<n>_ file.
     */
    private void creatlabelIcon(Bitmap bitmap, float scale, ProductDto column, Bitmap.CompressFormat imgFormat, int size) {
        if (bitmap == null || column == null || imgFormat == null ) {
            return;
        }
        if (mShopFacade == null) {
            mShopFacade = new ShopFacade(owner);
        }
        List<FontResourceDto> fontList = mShopFacade.getLabelDefFontResource();
        String imgfiledirLabel = CommonUtil.getLowresResourceDirByType(owner, column.getTypeId());
        File imgFileDirFLabel = new File(imgfiledirLabel);
        if (!imgFileDirFLabel.exists()) {
            imgFileDirFLabel.mkdirs();
        }
        Bitmap bitmapNew = null;
        Canvas cScreen = null;
        TextView tView = new TextView(owner);
        String labelSampleStr = STR_LABEL_SAMPLE;
        boolean isBalloon = false;
        // A label image tall enough to hold a balloon gets the balloon sample text
        if (bitmap.getHeight() > 0.5f * scale * (Constants.BALLOON_BG_HEIGHT + Constants.LABEL_BG_HEIGHT[size])) {
            isBalloon = true;
        }
        int textViewWidth = 0;
        int textViewHeight = 0;
        if (isBalloon) {
            textViewWidth = (int)(Constants.BALLOON_WIDTH  * scale);
            textViewHeight = (int)(Constants.BALLOON_HEIGHT  * scale);
            labelSampleStr = STR_BALLOON_LABEL_SAMPLE;
        }else {
            textViewWidth = (int)(Constants.LABEL_WIDTH[size] * scale);
            textViewHeight = (int)(Constants.LABEL_HEIGHT[size] * scale);
        }
        // Offsets that center the text box on the image.
        int labelX = (bitmap.getWidth() - textViewWidth) / 2;
        int labelY = (bitmap.getHeight() - textViewHeight) / 2;
        String path = column.getLowresResourceUrl();
        int labelSize = 0;
        String labelPath = null;
        String firstFontId = column.getFontId();
        if (fontList != null && fontList.size() > 0) {
            for (FontResourceDto fontResourceDto : fontList) {
                if (StringUtil.isEmpty(firstFontId)) {
                    firstFontId =  fontResourceDto.getFontId();
                    column.setFontId(fontResourceDto.getFontId());
                    labelPath = column.getLowresResourceUrl(); 
                } else {
                    ProductDto labelProduct = new ProductDto();
                    // labelSize is read before it is incremented, so the first extra product has
                    // id <productId>_0 and the file prefix label_1_.
                    labelProduct.setProductId(column.getProductId() + "_" + String.valueOf(labelSize++));
                    labelProduct.setPurchaseId(column.getPurchaseId());
                    labelProduct.setTypeId(column.getTypeId());
                    labelProduct.setStyleId(column.getStyleId());
                    labelProduct.setCountryCd(column.getCountryCd());
                    labelProduct.setTitle(column.getTitle());
                    String labelStr = LABEL_RESOURCE_HALF_PRE + String.valueOf(labelSize) + "_";
                    // Keeps the subfolder in front of the prefix: a/low_x.png becomes
                    // a/label_1_low_x.png.
                    if (column.getLowresResourceUrl().contains(File.separator)) {
                        String fileName = column.getLowresResourceUrl();
                        fileName = fileName.substring(fileName.lastIndexOf(File.separator) + 1);
                        path = column.getLowresResourceUrl();
                        path = path.substring(0, path.lastIndexOf(File.separator) + 1);
                        labelPath = path + labelStr + fileName;
                    } else {
                        labelPath = labelStr + column.getLowresResourceUrl();
                    }
                    labelProduct.setLowresResourceUrl(labelPath);
                    // All font variants point to the same high-res url and so share one encrypted
                    // file.
                    labelProduct.setHighresResourceUrl(column.getHighresResourceUrl());
                    labelProduct.setFontId(fontResourceDto.getFontId());
                    productList.add(labelProduct);
                }
                if (bitmapNew != null && !bitmapNew.isRecycled()) {
                    bitmapNew.recycle();
                    System.gc();
                }
                // A fresh copy for each font keeps text from earlier fonts off this icon.
                bitmapNew = Bitmap.createBitmap(bitmap);
                // The text is drawn into a separate bitmap of the same size, then its top-left box
                // is copied onto the centered box of the copy.
                Bitmap bmpLabel = Bitmap.createBitmap(bitmapNew.getWidth(), bitmapNew.getHeight(), CameraConst.IMAGE_FORMAT);
                cScreen = new Canvas(bmpLabel);
                tView.layout(0, 0, textViewWidth, textViewHeight);
                tView.setGravity(Gravity.CENTER);
                Typeface tf = CommonUtil.getTypefaceByFileName(owner, fontResourceDto.getFontName());
                tView.setTypeface(tf);
                tView.setText(labelSampleStr);
                tView.setTextColor(fontResourceDto.getFontColor());
                tView.setLineSpacing(3.4f, 1.0f);
                // The text size comes from CommonUtil.refitText for the box width and is applied
                // before drawing.
                float textSize = CommonUtil.refitText(tView, labelSampleStr, textViewWidth, 50, isBalloon);
                tView.setTextSize(textSize);
                tView.draw(cScreen);
                Canvas c = new Canvas(bitmapNew);
                Rect src = new Rect(0, 0, textViewWidth, textViewHeight);
                Rect dest = new Rect(labelX, labelY, (labelX + textViewWidth), (labelY
                        + textViewHeight));
                c.drawBitmap(bmpLabel, src, dest, new Paint());
                bmpLabel.recycle();
                System.gc();
                try {
                    File imgLabelFile = new File(imgFileDirFLabel + File.separator + labelPath);
                    if (!imgLabelFile.getParentFile().exists()) {
                        imgLabelFile.getParentFile().mkdirs();
                    }
                    if (imgLabelFile.exists()) {
                        imgLabelFile.delete();
                    }
                    FileOutputStream bosLabel = new FileOutputStream(imgLabelFile.getAbsolutePath());
                    try {
                        bitmapNew.compress(imgFormat, 100, bosLabel);
                        bosLabel.flush();
                    } finally {
                        bosLabel.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (bitmapNew != null && !bitmapNew.isRecycled()) {
            bitmapNew.recycle();
            System.gc();
        }
    }
    
    /**
     * Writes the encrypted copy to the type's resource directory under FileUtil.getEncryptFileName
     * of the high-res url. Skins also get their folder, so blue.zip goes under blue/. It reads
     * fileNameEncode, so the probe must have run.
     */
    private void doEncrypt(String file, String typeId, String highresResourceUrl,
            String koroHalfHighresPath,
            String koroHalfHighresUrl) 
            throws FileNotFoundException {
        String encryptFileName = CommonUtil
                .getResourceDirByType(typeId);
        String skinFileDir = "";
        if (Constants.CODEBOOK_TYPE_ID_SKIN.equals(typeId)) {
            if (fileNameEncode.contains(".")) {
                skinFileDir = fileNameEncode.substring(0, fileNameEncode.lastIndexOf(".")) + File.separator;
            } else {
                skinFileDir = fileNameEncode + File.separator;
            }
        }
        encryptFileName += File.separator + skinFileDir + FileUtil.getEncryptFileName(highresResourceUrl);
        File encryptF = new File(encryptFileName);
        if (!encryptF.getParentFile().exists()) {
            encryptF.getParentFile().mkdirs();
        }
        // An existing target is deleted so the encryption writes a fresh file.
        if (encryptF.exists()) {
            encryptF.delete();
        }
        FileUtil.fileEncrypt(file, encryptFileName);
    }
    
    /**
     * Inserts in one call only for non-skin downloads with at least one product and a non-empty
     * purchase id.
     */
    private void insertProductData() {
        if (productList != null && productList.size() > 0 && productDto != null && !Constants.CODEBOOK_TYPE_ID_SKIN.equals(productDto.getTypeId())) {
            if (StringUtil.isNotEmpty(productDto.getPurchaseId())) {
                Log.d(LOGTAG, "insertProductData purchaseId=" + productDto.getPurchaseId());
                if (mShopFacade == null) {
                    mShopFacade = new ShopFacade(owner);
                }
                mShopFacade.insertProductData(productList);
            }
        }
    }
    /**
     * Before the probe tmpFile is null, and then only the extraction folder is cleared.
     */
    private void removeWorkFile() {
        if (tmpFile != null) {
            File delFile = new File(tmpFile);
            delFile.delete();
        }
        clearTmpZipFiles();
    }
    
    /**
     * Deletes the contents of the extraction folder but keeps the folder itself.
     */
    private void clearTmpZipFiles() {
        File targetDir = new File(TMP_ZIP_FILES_DIR);
        if (targetDir.exists() && targetDir.isDirectory()) {
            for (File f : targetDir.listFiles()) {
                if (f.isDirectory()) {
                    FileUtil.delDir(f.getPath());
                } else {
                    f.delete();
                }
            }
        }
    }
    
    /**
     * Builds the copy from the argument, not from this instance. The new task has no callback
     * handler until one is set.
     */
    public FileDownloadTask createReDownloadTask( FileDownloadTask task ) {
        return new FileDownloadTask( task );
    }
    
    /**
     * True only when name resolves directly inside dir. "a.zip" passes, "sub/a.zip" and "../a.zip"
     * fail, and an IOException also counts as false.
     */
    private static boolean isFileInDir(String dir, String name) {
        try {
            File base = new File(dir).getCanonicalFile();
            return base.equals(new File(base, name).getCanonicalFile().getParentFile());
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Prefix test on canonical paths. The added separator keeps a sibling such as "res2" from
     * matching "res" and makes dir itself fail.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
