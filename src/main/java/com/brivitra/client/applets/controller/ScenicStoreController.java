/*
 * Serves a merchant's scenic-store endpoints: listing stores, saving and reading a store's
 * configuration, getting its QR code, and managing and listing the store's goods. Every handler
 * starts the same way. The token request header is resolved through BaseController to a merchant
 * user id, and that id to the merchant's store. If no store is found,
 * MerchantStoreNotExistsException is thrown and ControllerExceptionHandler turns it into an error
 * response. The store's merchant id, store id and store user id then scope the call to the
 * application or query service. Stored QR code and goods picture values go through the upload
 * service's getDownloadUrl before they are returned.
 */
package com.brivitra.client.applets.controller;

import com.brivitra.applets.application.ScenicStoreConfigApplication;
import com.brivitra.applets.application.ScenicStoreGoodsApplication;
import com.brivitra.applets.application.command.ScenicStoreConfigSetCommand;
import com.brivitra.applets.application.dto.ScenicStoreConfigDTO;
import com.brivitra.applets.query.MerchantStoreQuery;
import com.brivitra.applets.query.ScenicAppletsStoreGoodsQuery;
import com.brivitra.applets.query.ScenicStoreQuery;
import com.brivitra.applets.query.condition.StoreGoodsListCondition;
import com.brivitra.applets.query.dto.MerchantGoodsListDTO;
import com.brivitra.applets.query.dto.MerchantStoreDTO;
import com.brivitra.applets.query.dto.MerchantStoreListDTO;
import com.brivitra.applets.query.dto.StoreGoodsListDTO;
import com.brivitra.client.applets.interceptor.Permissions;
import com.brivitra.client.applets.interceptor.Token;
import com.brivitra.client.applets.request.StoreConfigRequest;
import com.brivitra.client.applets.service.AppletsUploadFileService;
import com.brivitra.client.applets.common.PageUtils;
import com.brivitra.partner.platform.common.basic.PagingResult;
import com.brivitra.commons.request.PageRequest;
import com.brivitra.client.applets.response.Response;
import com.brivitra.client.applets.common.ResponseUtils;
import com.brivitra.domain.applets.exception.MerchantStoreNotExistsException;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("scenic_store")
public class ScenicStoreController extends BaseController {

    @Autowired
    private ScenicStoreConfigApplication scenicStoreConfigApplication;
    @Autowired
    private ScenicStoreGoodsApplication scenicStoreGoodsApplication;
    @Autowired
    private ScenicAppletsStoreGoodsQuery scenicAppletsStoreGoodsQuery;
    @Autowired
    private MerchantStoreQuery merchantStoreQuery;
    /**
     * Turns stored QR code and goods picture values into download URLs for the responses.
     */
    @Autowired
    private AppletsUploadFileService uploadFileService;
    @Autowired
    private ScenicStoreQuery scenicStoreQuery;

    /**
     * @Description 查询商家门店列表
     * @param hRequest
     * @return
     */
    @RequestMapping(value = "/list", produces = "application/json")
    @ResponseBody
    @Token
    @Permissions(value = "910014")
    public Response selectMerchantStoreList(HttpServletRequest hRequest) {
        // Lists every store of the caller's merchant, found by merchant id, not only the store
        // tied to this user.
        MerchantStoreDTO merchantStore = merchantStoreQuery.selectMerchantStoreByMerchantUserId(this.getMerchantUserID(hRequest.getHeader("token")));
        // Every handler repeats this check. A user with no store gets the exception's error
        // response instead of data.
        if (merchantStore == null) {
            throw new MerchantStoreNotExistsException();
        }
        List<MerchantStoreListDTO> storeDTOList = scenicStoreQuery.selectMerchantStoreList(merchantStore.getMerchantId());
        // The list is returned under the data name storeList.
        return ResponseUtils.success("storeList", storeDTOList);
    }

    /**
     * @Description 商家门店配置
     * @param hRequest
     * @param request
     * @return
     */
    @RequestMapping(value = "/store_config", produces = "application/json")
    @ResponseBody
    @Token
    @Permissions(value = "910015")
    public Response setStoreConfig(HttpServletRequest hRequest, @Valid StoreConfigRequest request) {
        // A request that fails @Valid never reaches this line; Spring raises a binding error, and
        // ControllerExceptionHandler reports its first message.
        final ScenicStoreConfigSetCommand command = new ScenicStoreConfigSetCommand();
        // Request fields are copied before the store ids are set. If the request has same-named
        // properties, the store's values set below still win.
        BeanUtils.copyProperties(request, command);
        MerchantStoreDTO merchantStore = merchantStoreQuery.selectMerchantStoreByMerchantUserId(this.getMerchantUserID(hRequest.getHeader("token")));
        if (merchantStore == null) {
            throw new MerchantStoreNotExistsException();
        }
        command.setStoreUserId(merchantStore.getStoreUserId());
        command.setStoreId(merchantStore.getStoreId());
        // The caller supplies only configuration fields; which store is changed is decided by the
        // token alone.
        this.scenicStoreConfigApplication.setScenicStoreConfig(command);
        return ResponseUtils.success();
    }

    /**
     * @Description 查询商家门店配置信息
     * @param hRequest
     * @return
     */
    @RequestMapping(value = "/store_config/info", produces = "application/json")
    @ResponseBody
    @Token
    @Permissions(value = "910016")
    public Response getStoreConfig(HttpServletRequest hRequest) {
        MerchantStoreDTO merchantStore = merchantStoreQuery.selectMerchantStoreByMerchantUserId(this.getMerchantUserID(hRequest.getHeader("token")));
        if (merchantStore == null) {
            throw new MerchantStoreNotExistsException();
        }
        // Argument order here is storeId then merchantId, the reverse of getStoreQrcodeV2 below.
        ScenicStoreConfigDTO storeConfigDTO = scenicStoreConfigApplication.getScenicStoreConfig(merchantStore.getStoreId(), merchantStore.getMerchantId());
        // A null config is returned as null data. A blank QR value is left as it is rather than
        // turned into a URL.
        if (storeConfigDTO != null && StringUtils.isNotBlank(storeConfigDTO.getQrcodeUrl())) {
            storeConfigDTO.setQrcodeUrl(uploadFileService.getDownloadUrl(storeConfigDTO.getQrcodeUrl()));
        }
        return ResponseUtils.success(storeConfigDTO);
    }

    /**
     * @Description 获取商家门店二维码
     * @param hRequest
     * @return
     */
    @RequestMapping(value = "/store/qrcode", produces = "application/json")
    @ResponseBody
    @Token
    @Permissions(value = "910017")
    public Response getStoreQrCode(HttpServletRequest hRequest) {
        MerchantStoreDTO merchantStore = merchantStoreQuery.selectMerchantStoreByMerchantUserId(this.getMerchantUserID(hRequest.getHeader("token")));
        if (merchantStore == null) {
            throw new MerchantStoreNotExistsException();
        }
        // Here merchantId comes first. The returned value goes straight to getDownloadUrl and is
        // sent under qrCodeUrl.
        final String qrCodeUrl = scenicStoreConfigApplication.getStoreQrcodeV2(merchantStore.getMerchantId(), merchantStore.getStoreId());
        return ResponseUtils.success("qrCodeUrl", uploadFileService.getDownloadUrl(qrCodeUrl));
    }

    /**
     * @Description 商家门店商品上架
     * @param hRequest
     * @param goodsId
     * @return
     */
    @RequestMapping(value = "/goods/putaway", produces = "application/json")
    @ResponseBody
    @Token
    @Permissions(value = "910018")
    public Response putawayStoreGoods(HttpServletRequest hRequest, Long goodsId) {
        // goodsId is bound from the request parameter of that name. When the parameter is absent
        // it is null, and it is passed on as it is.
        MerchantStoreDTO merchantStore = merchantStoreQuery.selectMerchantStoreByMerchantUserId(this.getMerchantUserID(hRequest.getHeader("token")));
        if (merchantStore == null) {
            throw new MerchantStoreNotExistsException();
        }
        // The store id from the token scopes the goods action to the caller's store.
        scenicStoreGoodsApplication.putawayGoods(merchantStore.getStoreId(), goodsId);
        return ResponseUtils.success();
    }

    /**
     * @Description 商家门店商品下架
     * @param hRequest
     * @param goodsId
     * @return
     */
    @RequestMapping(value = "/goods/soldout", produces = "application/json")
    @ResponseBody
    @Token
    @Permissions(value = "910019")
    public Response soldoutStoreGoods(HttpServletRequest hRequest, Long goodsId) {
        MerchantStoreDTO merchantStore = merchantStoreQuery.selectMerchantStoreByMerchantUserId(this.getMerchantUserID(hRequest.getHeader("token")));
        if (merchantStore == null) {
            throw new MerchantStoreNotExistsException();
        }
        // Same flow as putaway, but calls soldoutGoods for the caller's store.
        scenicStoreGoodsApplication.soldoutGoods(merchantStore.getStoreId(), goodsId);
        return ResponseUtils.success();
    }

    /**
     * @Description 商家门店商品删除
     * @param hRequest
     * @param goodsId
     * @return
     */
    @RequestMapping(value = "/goods/delete", produces = "application/json")
    @ResponseBody
    @Token
    @Permissions(value = "910020")
    public Response deleteStoreGoods(HttpServletRequest hRequest, Long goodsId) {
        MerchantStoreDTO merchantStore = merchantStoreQuery.selectMerchantStoreByMerchantUserId(this.getMerchantUserID(hRequest.getHeader("token")));
        if (merchantStore == null) {
            throw new MerchantStoreNotExistsException();
        }
        // Same flow as putaway, but calls deleteGoods for the caller's store.
        scenicStoreGoodsApplication.deleteGoods(merchantStore.getStoreId(), goodsId);
        return ResponseUtils.success();
    }

    /**
     * @Description 商家门店领取商品
     * @param hRequest
     * @param goodsId
     * @return
     */
    @RequestMapping(value = "/goods/obtain", produces = "application/json")
    @ResponseBody
    @Token
    @Permissions(value = "910021")
    public Response obtainStoreGoods(HttpServletRequest hRequest, Long goodsId) {
        MerchantStoreDTO merchantStore = merchantStoreQuery.selectMerchantStoreByMerchantUserId(this.getMerchantUserID(hRequest.getHeader("token")));
        if (merchantStore == null) {
            throw new MerchantStoreNotExistsException();
        }
        // Unlike the other goods actions, this call also passes the store user id.
        scenicStoreGoodsApplication.obtainGoods(merchantStore.getStoreId(), goodsId, merchantStore.getStoreUserId());
        return ResponseUtils.success();
    }

    /**
     * @Description 查询商家门店商品
     * @param hRequest
     * @param request
     * @return
     */
    @RequestMapping(value = "/goods/list", produces = "application/json")
    @ResponseBody
    @Token
    @Permissions(value = "910022")
    public Response selectStoreGoodsList(HttpServletRequest hRequest, PageRequest request) {
        // The condition is built up before the store lookup, but it is only used once the store is
        // known.
        StoreGoodsListCondition condition = new StoreGoodsListCondition();
        MerchantStoreDTO merchantStore = merchantStoreQuery.selectMerchantStoreByMerchantUserId(this.getMerchantUserID(hRequest.getHeader("token")));
        if (merchantStore == null) {
            throw new MerchantStoreNotExistsException();
        }
        // Both ids come from the caller's store, so the query never lists another store's goods.
        condition.setMerchantId(merchantStore.getMerchantId());
        condition.setStoreId(merchantStore.getStoreId());
        // A request without page data keeps PageRequest's default page.
        PageUtils.copyPage(condition, request.getPage());
        // The paging values copied above decide which slice of results comes back in pagingResult.
        PagingResult<StoreGoodsListDTO> pagingResult = scenicAppletsStoreGoodsQuery.selectStoreGoods(condition);
        List<StoreGoodsListDTO> goodsList = pagingResult.getItems();
        // Items are changed in place. Each non-blank picture value is replaced by its download URL
        // and a blank one is kept, so the same list object goes into the response.
        goodsList.forEach(
                item -> {
                    if (StringUtils.isNotBlank(item.getGoodsPic())) {
                        item.setGoodsPic(uploadFileService.getDownloadUrl(item.getGoodsPic()));
                    }
                }
        );
        // successPage writes pagingResult's total into request.getPage() and requires that page to
        // be non-null.
        return ResponseUtils.successPage(request.getPage(), pagingResult, "storeGoodsList", goodsList);
    }

    /**
     * @Description 查询商家门店可领取商品
     * @param hRequest
     * @param request
     * @return
     */
    @RequestMapping(value = "/goods/obtainable/list", produces = "application/json")
    @ResponseBody
    @Token
    @Permissions(value = "910023")
    public Response selectStoreObtainableGoodsList(HttpServletRequest hRequest, PageRequest request) {
        // Same paging and picture flow as selectStoreGoodsList, but it calls selectObtainableGoods
        // and gets MerchantGoodsListDTO items.
        StoreGoodsListCondition condition = new StoreGoodsListCondition();
        MerchantStoreDTO merchantStore = merchantStoreQuery.selectMerchantStoreByMerchantUserId(this.getMerchantUserID(hRequest.getHeader("token")));
        if (merchantStore == null) {
            throw new MerchantStoreNotExistsException();
        }
        condition.setMerchantId(merchantStore.getMerchantId());
        condition.setStoreId(merchantStore.getStoreId());
        // Paging comes from the request page exactly as in the store goods list.
        PageUtils.copyPage(condition, request.getPage());
        PagingResult<MerchantGoodsListDTO> pagingResult = scenicAppletsStoreGoodsQuery.selectObtainableGoods(condition);
        List<MerchantGoodsListDTO> goodsList = pagingResult.getItems();
        goodsList.forEach(
                item -> {
                    if (StringUtils.isNotBlank(item.getGoodsPic())) {
                        item.setGoodsPic(uploadFileService.getDownloadUrl(item.getGoodsPic()));
                    }
                }
        );

        // These results are returned under the same data name, storeGoodsList, as the store's own
        // goods list.
        return ResponseUtils.successPage(request.getPage(), pagingResult, "storeGoodsList", goodsList);
    }

}
