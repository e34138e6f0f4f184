/*
 * Holds the state of a multi-step skill certification form in static fields shared across its
 * screens, uploads the chosen images, and turns the collected values into request parameters.
 * setCompanyMode starts step counting, screens fill the public fields and call addCertificateItem,
 * and the upload methods send each local file and store the returned URL on its model.
 * fillSubmitParams or fillPictureParams then copy everything into a map and call reset themselves.
 * Values persist until reset runs, and all three upload methods count completions in one shared
 * uploadCount, so their batches must not overlap.
 */
package com.velviria.feelsowarm.accompany.util;

import android.text.TextUtils;
import android.util.SparseArray;

import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.accompany.model.AttributeModel;
import com.velviria.feelsowarm.accompany.model.SkillAuthImgModel;
import com.velviria.feelsowarm.base.bean.AvatarModel;
import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.SimpleTextView;
import com.velviria.feelsowarm.listen_component.bean.PictureModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import oms.mmc.util.LogUtil;

public class SkillAuthUploader {

    /**
     * -1 after reset. setCompanyMode sets 1 with a total of 3 in company mode or 4 otherwise,
     * which setNextStepText renders as "(1/3)".
     */
    public static int currentStep;
    public static int totalSteps;

    public static boolean isCompany;
    public static int skillId;
    public static String age;
    public static String voice;
    public static String price;
    public static String introduction;
    public static List<SkillAuthImgModel> pictures;
    public static String city;
    public static String signature;
    public static List<SkillAuthImgModel> certificates;
    public static String idNumber;
    public static String realName;
    public static String remark;
    public static Set<AttributeModel> attributes;

    /**
     * Keyed by the caller's index; keyAt visits the keys in ascending order.
     */
    private static SparseArray<CertificateItem> certificateItems;

    /**
     * Counts successful uploads in the running batch; the callback reports true when the count
     * reaches the batch size.
     */
    private static int uploadCount;

    /**
     * isCompany and uploadCount are left as they are.
     */
    public static void reset() {
        currentStep = -1;
        totalSteps = -1;

        skillId = -1;
        certificates = null;
        idNumber = null;
        realName = null;
        remark = null;
        pictures = null;
        voice = null;
        introduction = null;
        age = null;
        city = null;
        signature = null;
        price = null;

        certificateItems = null;
        attributes = null;
    }

    public static void setCompanyMode(boolean companyMode) {
        isCompany = companyMode;
        currentStep = 1;
        totalSteps = companyMode ? 3 : 4;
    }

    public static void setNextStepText(SimpleTextView nextStepBtn) {
        nextStepBtn.setText(String.format("下一步(%d/%d)", currentStep, totalSteps));
    }

    public static void setSubmitText(SimpleTextView nextStepBtn) {
        nextStepBtn.setText(String.format("提交(%d/%d)", currentStep, totalSteps));
    }

    /**
     * The certificate string becomes the item's file path and idCard becomes its parameter key;
     * putting the same index again replaces the earlier item.
     */
    public static void addCertificateItem(int i, String certificate, String idCard) {
        if (certificateItems == null) {
            certificateItems = new SparseArray<>(3);
        }

        certificateItems.put(i, new CertificateItem(i, certificate, idCard));
    }

    /**
     * Needs an exact match: with 2 items stored, hasCertificateCount(3) is false.
     */
    public static boolean hasCertificateCount(int count) {
        return certificateItems != null && certificateItems.size() == count;
    }

    /**
     * Writes only when exactly count items are stored, mapping each item's key to its url; a url
     * stays null unless uploadRoleCertificates succeeded for that item.
     */
    public static void putCertificates(final int count, Map<String, String> params) {
        boolean hasCertificates = hasCertificateCount(count);
        if (hasCertificates) {
            for (int i = 0; i < count; i++) {
                int key = certificateItems.keyAt(i);
                CertificateItem certificateItem = certificateItems.get(key);
                params.put(certificateItem.key, certificateItem.url);
            }
        }
    }

    /**
     * The seven core fields are always written, even when null, and skill_id reads "-1" after a
     * reset. Name, id number and certificate entries are written only with a non-empty idNumber,
     * and the JSON fields only when non-empty. reset runs last, so the map keeps the only copy.
     */
    public static void fillSubmitParams(Map<String, String> params) {
        params.put("age", age);
        params.put("skill_id", String.valueOf(skillId));
        params.put("voice", voice);
        params.put("price", price);
        params.put("city", city);
        params.put("signature", signature);
        params.put("introduction", introduction);

        boolean hasIdentityFlag = !TextUtils.isEmpty(idNumber);
        if (hasIdentityFlag) {
            params.put("name", realName);
            params.put("id_number", idNumber);
            putCertificates(3, params);
        }

        putIfNotEmpty(params, "picture", buildPictureJson(pictures));
        putIfNotEmpty(params, "certificate", buildPictureJson(certificates));
        putIfNotEmpty(params, "skill_attribute", buildAttributeJson(attributes));

        reset();
    }

    /**
     * Produces an object keyed by skill id: skillId 7 with attribute ids 3 and 5 gives
     * {"7":[3,5]}. A failed put is ignored and leaves "{}".
     */
    private static String buildAttributeJson(Set<AttributeModel> attributes) {
        if (TagBuilder.isCollectionEmpty(attributes)) {
            return null;
        }

        JSONArray attrs = new JSONArray();
        JSONObject object = new JSONObject();
        for (AttributeModel model : attributes) {
            attrs.put(model.getId());
        }

        try {
            object.put(String.valueOf(skillId), attrs);
        } catch (Exception e) {

        }

        return object.toString();
    }

    /**
     * Keeps only each image's uploaded url, in list order; a null or empty list gives null, so
     * putIfNotEmpty drops the key.
     */
    public static String buildPictureJson(List<SkillAuthImgModel> models) {
        if (TagBuilder.isCollectionEmpty(models)) {
            return null;
        }

        List<PictureModel> pictureModels = new ArrayList<>();
        for (SkillAuthImgModel model : models) {
            PictureModel pictureModel = new PictureModel(model.getUrl());
            pictureModels.add(pictureModel);
        }
        return GsonHolder.toJson(pictureModels);
    }

    /**
     * Gives the same ids as buildAttributeJson, but as a bare array such as [3,5] with no skill-id
     * key.
     */
    public static String buildAttributeList(Set<AttributeModel> attributes) {
        if (TagBuilder.isCollectionEmpty(attributes)) {
            return null;
        }

        List attrs = new ArrayList();
        for (AttributeModel model : attributes) {
            attrs.add(model.getId());
        }
        return GsonHolder.toJson(attrs);
    }

    private static void putIfNotEmpty(Map<String, String> params, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    /**
     * Adds the new pictures to the caller's oldPictures in place: covers go to the front, so a
     * later cover pushes an earlier one back, and the rest go to the end. The picture JSON is
     * written only when isResume; otherwise the list is changed but not sent.
     */
    public static void fillPictureParams(Map<String, String> params, boolean isResume, List<PictureModel> oldPictures) {
        putIfNotEmpty(params, "age", age);
        putIfNotEmpty(params, "voice", voice);
        putIfNotEmpty(params, "price", price);
        putIfNotEmpty(params, "introduction", introduction);
        putIfNotEmpty(params, "city", city);
        putIfNotEmpty(params, "signature", signature);

        if (!TagBuilder.isCollectionEmpty(pictures)) {
            for (SkillAuthImgModel model : pictures) {
                if (model.isCover()) {
                    oldPictures.add(0, new PictureModel(model.getUrl()));
                } else {
                    oldPictures.add(new PictureModel(model.getUrl()));
                }
            }
        }

        if (isResume) {
            params.put("picture", GsonHolder.toJson(oldPictures));
        }

        reset();
    }

    public static void uploadPictures(BaseCallBack<Boolean> callBack) {
        uploadShowImages(callBack);
    }

    /**
     * Both failure forms, no result or a result without a url, show a toast and call back with
     * null.
     */
    private static void uploadImage(final String scene, File file, BaseCallBack<AvatarModel> callback) {
        HttpApi.uploadFile("tag", scene, file, (result) -> {
            AvatarModel model = result.orElse(null);
            LogUtil.print("uploadImg scene:" + scene + " result:" + model);
            if (model != null) {
                if (TextUtils.isEmpty(model.getUrl())) {
                    ToastUtils.getInstance().showModelMsgOr(BaseApplication.getApplication(), model, R.string.pic_upload_fail);
                    callback.call(null);
                } else {
                    callback.call(model);
                }
            } else {
                ToastUtils.getInstance().show(R.string.pic_upload_fail);
                callback.call(null);
            }
        });
    }

    //--上传秀场照片
    private static void uploadShowImages(BaseCallBack<Boolean> callBack) {
        uploadCount = 0;
        int requestCount = pictures.size();
        for (SkillAuthImgModel detailImage : pictures) {
            uploadImage("company_show_image", new File(detailImage.getPath()), (avatarModel) -> {
                // Each failed file calls back false, and true then never follows because the count
                // cannot reach requestCount. Example: with 3 files and the second failing, the
                // count ends at 2 after a single false.
                if (avatarModel == null) { // 上传失败
                    callBack.call(false);
                } else {
                    detailImage.setUrl(avatarModel.getUrl());
                    uploadCount++;
                    if (uploadCount == requestCount) {
                        ToastUtils.getInstance().show(R.string.pic_upload_success);
                        callBack.call(true);
                    }
                }
            });
        }
    }

    /**
     * A null or empty certificate list reports success without uploading anything.
     */
    public static void uploadCertificates(BaseCallBack<Boolean> callBack) {
        if (TagBuilder.isCollectionEmpty(certificates)) { // 不需要上传
            callBack.call(true);
            return;
        }

        uploadCount = 0;
        int totalSize = certificates.size();

        for (SkillAuthImgModel certificate : certificates) {
            uploadImage("company_qualifications_certificate", new File(certificate.getPath()), (avatarModel) -> {
                if (avatarModel == null) { // 上传失败
                    callBack.call(false);
                } else {
                    certificate.setUrl(avatarModel.getUrl());
                    uploadCount++;
                    if (uploadCount == totalSize) {
                        ToastUtils.getInstance().show(R.string.certificate_upload_success);
                        callBack.call(true);
                    }
                }
            });
        }
    }

    /**
     * Only a null array skips the upload; items exist only through addCertificateItem, and each
     * file is read from the certificate string it was given there.
     */
    public static void uploadRoleCertificates(BaseCallBack<Boolean> callBack) {
        if (certificateItems == null) { // 不需要上传
            callBack.call(true);
            return;
        }

        uploadCount = 0;
        int totalSize = certificateItems.size();

        ToastUtils.getInstance().show(R.string.pic_upload_ing);

        for (int i = 0; i < totalSize; i++) {
            int key = certificateItems.keyAt(i);
            CertificateItem item = certificateItems.get(key);
            uploadImage("real_name_certification_company", new File(item.getPath()), (avatarModel) -> {
                if (avatarModel == null) { // 上传失败
                    callBack.call(false);
                } else {
                    item.setUrl(avatarModel.getUrl());
                    uploadCount++;
                    if (uploadCount == totalSize) {
                        ToastUtils.getInstance().show(R.string.role_certificate_upload_success);
                        callBack.call(true);
                    }
                }
            });
        }
    }

    public static class CertificateItem {
        private int id;
        private String path;
        private String key;
        private String url;

        public CertificateItem(int id, String path, String key) {
            this.id = id;
            this.path = path;
            this.key = key;
        }

        public String getPath() {
            return path;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
