/*
 * Serves the merchant side of scenic-area rental orders as JSON endpoints: listing and showing
 * orders, confirming rental, amount, return and mailed receipt, cancelling or annulling, reading
 * merchant settings and building print vouchers. Most handlers first resolve the caller's merchant
 * store from the "token" header through getMerchantUserID and merchantStoreQuery, then scope every
 * query or command by that store's merchant id, store id or store user id. Read paths map query
 * DTOs into response objects and turn stored picture values into download URLs through
 * uploadFileService. Write paths hand off to scenicAppletsOrderApplication, and some first confirm
 * ownership with checkMerchantOrder. Dates are rendered and parsed through shared static
 * formatters that are reached only through synchronized static helpers, and after a rental is
 * confirmed a refresh message carrying the order id is pushed over a websocket to the order's
 * customer.
 */
package com.brivitra.client.applets.controller;

import com.alipay.api.AlipayApiException;
import com.brivitra.applets.application.ScenicAppletsOrderApplication;
import com.brivitra.applets.application.dto.ScenicOrderReceiptGoodsDTO;
import com.brivitra.applets.application.dto.ScenicScanOrderDetailDTO;
import com.brivitra.applets.dal.model.ScenicGoodsPeriod;
import com.brivitra.applets.dal.model.ScenicOrderGoods;
import com.brivitra.applets.query.MerchantStoreQuery;
import com.brivitra.applets.query.ScenicAppletsOrderQuery;
import com.brivitra.applets.query.ScenicMerchantConfigQuery;
import com.brivitra.applets.query.condition.ScenicAppletsOrderPageCondition;
import com.brivitra.applets.query.condition.ScenicOrderGoodsDetailPageCondition;
import com.brivitra.applets.query.dto.MerchantConfigDTO;
import com.brivitra.applets.query.dto.MerchantStoreDTO;
import com.brivitra.applets.query.dto.OrderGoodsDetailDTO;
import com.brivitra.applets.query.dto.OrderGoodsMessageData;
import com.brivitra.applets.query.dto.ScenicOrderDetailDTO;
import com.brivitra.applets.query.dto.ScenicOrderGoodsDTO;
import com.brivitra.applets.query.dto.ScenicOrderGoodsDetailDTO;
import com.brivitra.applets.query.dto.ScenicOrderListDTO;
import com.brivitra.applets.query.dto.ScenicPrinterOrderGoodsDetailDTO;
import com.brivitra.client.applets.common.BeanUtils;
import com.brivitra.client.applets.exception.ParameterException;
import com.brivitra.client.applets.interceptor.Permissions;
import com.brivitra.client.applets.interceptor.Token;
import com.brivitra.client.applets.request.MerchantConfirmReturnGoodsRequest;
import com.brivitra.client.applets.request.MerchantOrderListRequest;
import com.brivitra.client.applets.request.ScenicOrderGoodsDetailRequest;
import com.brivitra.client.applets.response.OrderGoodsDetailResponse;
import com.brivitra.client.applets.response.OrderGoodsMessageDataResponse;
import com.brivitra.client.applets.response.ScenicMerchantConfigResponse;
import com.brivitra.client.applets.response.ScenicOrderGoodsPeriodResponse;
import com.brivitra.client.applets.response.ScenicOrderListResponse;
import com.brivitra.client.applets.response.ScenicPrinterOrderGoodsDetailResponse;
import com.brivitra.client.applets.service.AppletsUploadFileService;
import com.brivitra.client.applets.websocket.AppletsOrderRefreshWebSocketHandler;
import com.brivitra.client.applets.common.PageUtils;
import com.brivitra.partner.platform.common.basic.PagingResult;
import com.brivitra.client.applets.response.Response;
import com.brivitra.client.applets.common.ResponseUtils;
import com.brivitra.domain.applets.exception.AlipayRequestException;
import com.brivitra.domain.applets.exception.MerchantStoreNotExistsException;
import com.brivitra.domain.applets.exception.ScenicAppletsOrderNotExistException;
import com.brivitra.domain.applets.model.CancelType;
import com.brivitra.domain.applets.model.ScenicAppletsOrderReturnType;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/scenic_order")
public class ScenicOrderController extends BaseController {

    private static final Logger LOGGER = Logger
            .getLogger(ScenicOrderController.class);

    /**
     * Read side for orders: pages, details, goods details, tag lists and print voucher data.
     */
    @Autowired
    private ScenicAppletsOrderQuery scenicAppletsOrderQuery;

    /**
     * Maps the merchant user id taken from the token to its store, which supplies the merchant id,
     * store id and store user id used to scope each call.
     */
    @Autowired
    private MerchantStoreQuery merchantStoreQuery;

    /**
     * Returns the merchant's configuration flags, used by the common-use config and printer status
     * endpoints.
     */
    @Autowired
    private ScenicMerchantConfigQuery scenicMerchantConfigQuery;

    /**
     * Command side for orders: rent, amount, return, receipt, pay, cancel and annul, plus the scan
     * and receipt lookups that take the merchant id.
     */
    @Autowired
    private ScenicAppletsOrderApplication scenicAppletsOrderApplication;

    /**
     * Turns a stored picture value into a download URL before the value is sent to the client.
     */
    @Autowired
    private AppletsUploadFileService uploadFileService;

    private static DateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * SimpleDateFormat is not thread-safe, and this shared instance is touched only inside the
     * synchronized formatDateTime and parseDateTime.
     */
    private static DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Shared like dateTimeFormat and used only through the synchronized formatHourMinute, so
     * concurrent requests never use it at the same time.
     */
    private static DateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");

    /**
     * 分页查询订单列表
     *
     * @param hRequest
     * @param request
     * @return
     */
    @RequestMapping(value = "/list", produces = "application/json")
    @ResponseBody
    @Token
    @Permissions("910024")
    public Response selectScenicOrderList(HttpServletRequest hRequest, MerchantOrderListRequest request) {
        ScenicAppletsOrderPageCondition condition = new ScenicAppletsOrderPageCondition();
        // Paging fields are copied first, so the condition carries the requested page along with
        // the filters.
        PageUtils.copyPage(condition, request.getPage());
        // The two names passed after null are left to the explicit parsing below, because the
        // request holds them as strings while the condition holds Dates.
        BeanUtils.convertBean(request, condition, null, "startTime", "endTime");
        if (StringUtils.isNotBlank(request.getStartTime())) {
            try {
                // parseDateTime needs the full "yyyy-MM-dd HH:mm:ss" pattern, so a value with only
                // the date part fails and is reported as a ParameterException. A blank value
                // leaves the bound open.
                condition.setStartTime(parseDateTime(request.getStartTime()));
            } catch (ParseException e) {
                throw new ParameterException();
            }
        }
        if (StringUtils.isNotBlank(request.getEndTime())) {
            try {
                condition.setEndTime(parseDateTime(request.getEndTime()));
            } catch (ParseException e) {
                throw new ParameterException();
            }
        }

        MerchantStoreDTO merchantStore = merchantStoreQuery.selectMerchantStoreByMerchantUserId(
                getMerchantUserID(hRequest.getHeader("token")));
        if (merchantStore == null) {
            throw new MerchantStoreNotExistsException();
        }
        // This is set after the bean copy, so the merchant taken from the token wins over any
        // same-named value copied from the request.
        condition.setMerchantId(merchantStore.getMerchantId());
        PagingResult<ScenicOrderListDTO> pagingResult = scenicAppletsOrderQuery.queryOrderPage(condition);
        List<ScenicOrderListResponse> responseList = new ArrayList<>();
        List<ScenicOrderListDTO> orderList = pagingResult.getItems();
        // A blank picture value is left unchanged. Only a non-blank value is replaced by its
        // download URL before the item is copied into the response.
        orderList.forEach(item -> {
            if (StringUtils.isNotBlank(item.getFirstGoodsPic())) {
                item.setFirstGoodsPic(uploadFileService.getDownloadUrl(item.getFirstGoodsPic()));
            }
            ScenicOrderListResponse response = new ScenicOrderListResponse();
            BeanUtils.convertBean(item, response);
            responseList.add(response);
        });
        // The converted items go out under the key "orderList", together with the paging data from
        // the request page and the query result.
        return ResponseUtils.successPage(request.getPage(), pagingResult, "orderList", responseList);
    }

    /**
     * 订单详情
     *
     * @param hRequest
     * @param orderId
     * @return
     */
    @RequestMapping(value = "/detail", produces = "application/json")
    @ResponseBody
    @Token
    @Permissions("910025")
    public Response selectScenicOrderDetail(HttpServletRequest hRequest, Long orderId) {
        MerchantStoreDTO merchantStore = merchantStoreQuery.selectMerchantStoreByMerchantUserId(
                getMerchantUserID(hRequest.getHeader("token")));
        if (merchantStore == null) {
            throw new MerchantStoreNotExistsException();
        }
        // The order is loaded by id alone, and ownership is checked right after.
        ScenicOrderDetailDTO orderDetail = scenicAppletsOrderQuery.queryOrderDetailById(orderId);
        // An order that belongs to another merchant is treated as absent: the call still succeeds,
        // with null data. checkMerchantOrder would throw here instead.
        if (orderDetail != null && !merchantStore.getMerchantId().equals(orderDetail.getMerchantId())) {
            orderDetail = null;
        }
        if (orderDetail != null) {
            List<ScenicOrderGoodsDTO> goodsList = orderDetail.getOrderGoodsList();
            // The picture values are rewritten on the DTO itself before it is returned. Blank
            // values stay as they are.
            goodsList.forEach(item -> {
                if (StringUtils.isNotBlank(item.getGoodsPic())) {
                    item.setGoodsPic(uploadFileService.getDownloadUrl(item.getGoodsPic()));
                }
            });
        }
        return ResponseUtils.success(orderDetail);
    }

    /**
     * 订单商品信息
     *
     * @param orderId
     * @param goodsId
     * @return
     */
    @RequestMapping(value = "/goods/info", produces = "application/json")
    @ResponseBody
    @Token
    public Response selectScenicOrderGoodsInfo(HttpServletRequest hRequest, Long orderId, Long goodsId) {
        MerchantStoreDTO merchantStore = merchantStoreQuery.selectMerchantStoreByMerchantUserId(
                getMerchantUserID(hRequest.getHeader("token")));
        if (merchantStore == null) {
            throw new MerchantStoreNotExistsException();
        }
        // Throws ScenicAppletsOrderNotExistException before any goods data is read if the order is
        // missing or belongs to another merchant.
        checkMerchantOrder(orderId, merchantStore.getMerchantId());
        OrderGoodsDetailResponse response = new OrderGoodsDetailResponse();
        OrderGoodsDetailDTO detailDTO = scenicAppletsOrderQuery.selectOrderGoodsDetail(orderId, goodsId);
        // Unlike the list and detail handlers, this rewrites the picture without first checking
        // for a blank value.
        detailDTO.setGoodsPic(uploadFileService.getDownloadUrl(detailDTO.getGoodsPic()));
        response.setComputeRule(detailDTO.getComputeRule());
        response.setDeposit(detailDTO.getDeposit());
        response.setGoodsDesc(detailDTO.getGoodsDesc());
        response.setGoodsId(detailDTO.getGoodsId());
        response.setGoodsName(detailDTO.getGoodsName());
        response.setGoodsPic(detailDTO.getGoodsPic());
        response.setLimitTime(detailDTO.getLimitTime());
        // The time point is shown as hours and minutes only. For example, a stored time of
        // 14:05:30 becomes "14:05". A null point leaves the field unset.
        if (detailDTO.getLimitTimePoint() != null) {
            response.setLimitTimePoint(formatHourMinute(detailDTO.getLimitTimePoint()));
        }
        response.setLimitType(detailDTO.getLimitType());
        // Through transformResponse, an empty or null period list reaches the client as null, not
        // as an empty list.
        response.setPeriodList(transformResponse(detailDTO.getPeriodList()));
        response.setRentAmt(detailDTO.getRentAmt());
        response.setRentStatus(detailDTO.getRentStatus());
        response.setUnit(detailDTO.getUnit());
        response.setUnitType(detailDTO.getUnitType());
        return ResponseUtils.success(response);
    }

    /**
     * 时间段转化
     *
     * @param periodList
     * @return
     */
    private List<ScenicOrderGoodsPeriodResponse> transformResponse(List<ScenicGoodsPeriod> periodList) {
        // Returns null for both null and empty input. Callers that need an empty list should use
        // transitionScenic, which returns one.
        if (periodList != null && !periodList.isEmpty()) {
            List<ScenicOrderGoodsPeriodResponse> periodResponseList = new ArrayList<>();
            for (ScenicGoodsPeriod period : periodList) {
                ScenicOrderGoodsPeriodResponse periodResponse = new ScenicOrderGoodsPeriodResponse();
                // Start and end times are formatted as HH:mm only when present. The other three
                // period fields are copied as they are, nulls included.
                if (period.getEndTime() != null) {
                    periodResponse.setEndTime(formatHourMinute(period.getEndTime()));
                }
                periodResponse.setPeriodRentUnit(period.getPeriodRentUnit());
                periodResponse.setPeriodTime(period.getPeriodTime());
                periodResponse.setRentAmount(period.getRentAmount());
                if (period.getStartTime() != null) {
                    periodResponse.setStartTime(formatHourMinute(period.getStartTime()));
                }
                periodResponseList.add(periodResponse);
            }
            return periodResponseList;
        }
        return null;
    }

    /**
     * 扫码直接进入订单详情
     *
     * @param hRequest
     * @param orderNum
     * @return
     */
    @RequestMapping(value = "/scan/detail", produces = "application/json")
    @ResponseBody
    @Token
    @Permissions("910026")
    public Response selectScanOrderDetail(HttpServletRequest hRequest, String orderNum) {
        MerchantStoreDTO merchantStore = merchantStoreQuery.selectMerchantStoreByMerchantUserId(
                getMerchantUserID(hRequest.getHeader("token")));
        if (merchantStore == null) {
            throw new MerchantStoreNotExistsException();
        }
        // The scan lookup goes by order number and passes the merchant id, so the application
        // layer decides what happens with orders of other merchants.
        ScenicScanOrderDetailDTO orderDetail = scenicAppletsOrderApplication.selectScanOrderDetail(orderNum,
                merchantStore.getMerchantId());
        if (orderDetail != null) {
            List<ScenicOrderGoods> goodsList = orderDetail.getOrderGoodsList();
            // Picture values are rewritten on the returned goods objects in place. Blank values
            // are skipped.
            goodsList.forEach(item -> {
                if (StringUtils.isNotBlank(item.getGoodsPic())) {
                    item.setGoodsPic(uploadFileService.getDownloadUrl(item.getGoodsPic()));
                }
            });
        }
        return ResponseUtils.success(orderDetail);
    }

    /**
     * 确认出租物品
     *
     * @param hRequest
     * @param orderId
     * @param tagLists
     * @param remark
     * @return
     */
    @RequestMapping(value = "/goods_rent/confirm", produces = "application/json")
    @ResponseBody
    @Token
    @Permissions("910027")
    public Response confirmRentGoods(HttpServletRequest hRequest, Long orderId, String tagLists, String remark) {
        MerchantStoreDTO merchantStore = merchantStoreQuery.selectMerchantStoreByMerchantUserId(
                getMerchantUserID(hRequest.getHeader("token")));
        if (merchantStore == null) {
            throw new MerchantStoreNotExistsException();
        }
        // Passes the store id and store user id taken from the token, not the merchant id.
        scenicAppletsOrderApplication.confirmRentGoods(orderId, merchantStore.getStoreId(), merchantStore.getStoreUserId(), tagLists, remark);
        // Runs only after the confirmation returns, so the pushed refresh shows the new state.
        // refreshOrder swallows its own errors, so a failed push does not fail the confirmation.
        refreshOrder(orderId);
        return ResponseUtils.success();
    }


    /**
     * 确认金额
     * @param hRequest
     * @param orderId
     * @param confirmPassword
     * @param rentAmount
     * @return
     */
    @RequestMapping(value = "/rent_amount/update", produces = "application/json")
    @ResponseBody
    @Token
    @Permissions("910027")
    public Response confirmRentAmount(HttpServletRequest hRequest, Long orderId, String confirmPassword, String rentAmount) {
        MerchantStoreDTO merchantStore = merchantStoreQuery.selectMerchantStoreByMerchantUserId(
                getMerchantUserID(hRequest.getHeader("token")));
        if (merchantStore == null) {
            throw new MerchantStoreNotExistsException();
        }
        // Ownership is confirmed before the amount is parsed or changed.
        checkMerchantOrder(orderId, merchantStore.getMerchantId());

        // The amount string is turned into a BigDecimal as written. For example, "12.50" becomes
        // 12.50 with scale 2, and a non-numeric value throws NumberFormatException before the
        // application is called.
        scenicAppletsOrderApplication.confirmRentAmount(orderId, confirmPassword, new BigDecimal(rentAmount));

        return ResponseUtils.success();
    }

    /**
     * Annuls an order after checking that it belongs to the caller's merchant. The Alipay checked
     * exception from the application layer is turned into the domain's AlipayRequestException.
     */
    @RequestMapping(value = "/annul", produces = "application/json")
    @ResponseBody
    @Token
    public Response annulOrder(HttpServletRequest hRequest, Long orderId) {
        MerchantStoreDTO merchantStore = merchantStoreQuery.selectMerchantStoreByMerchantUserId(
                getMerchantUserID(hRequest.getHeader("token")));
        if (merchantStore == null) {
            throw new MerchantStoreNotExistsException();
        }
        checkMerchantOrder(orderId, merchantStore.getMerchantId());
        try {
            scenicAppletsOrderApplication.annulOrder(orderId, merchantStore.getStoreUserId());
        } catch (AlipayApiException e) {
            throw new AlipayRequestException();
        }
        return ResponseUtils.success();
    }

    /**
     * 确认还回物品
     *
     * @param hRequest
     * @param request
     * @return
     */
    @RequestMapping(value = "/goods_return/confirm", produces = "application/json")
    @ResponseBody
    @Token
    @Permissions("910028")
    public Response confirmReturnGoods(HttpServletRequest hRequest, MerchantConfirmReturnGoodsRequest request) {
        MerchantStoreDTO merchantStore = merchantStoreQuery.selectMerchantStoreByMerchantUserId(
                getMerchantUserID(hRequest.getHeader("token")));
        if (merchantStore == null) {
            throw new MerchantStoreNotExistsException();
        }
        BigDecimal damageAmt = null;
        // A blank damage amount counts as zero. For example, "" gives 0 and "3.5" gives 3.5.
        if (StringUtils.isBlank(request.getDamageAmount())) {
            damageAmt = BigDecimal.ZERO;
        } else {
            damageAmt = new BigDecimal(request.getDamageAmount());
        }

        // Confirms a normal, in-person return and gets back the amount that still has to be
        // settled.
        BigDecimal payAmount = scenicAppletsOrderApplication.confirmReturnGoods(request.getOrderId(), merchantStore.getStoreId()
                , merchantStore.getStoreUserId(), damageAmt, ScenicAppletsOrderReturnType.NORMAL, request.getTagLists(), request.getRemark());

        // Must follow the return confirmation, since its payAmount comes from that call. The same
        // damage amount is passed again for the payment step.
        scenicAppletsOrderApplication.confirmOrderPay(payAmount, request.getOrderId(),
                merchantStore.getStoreId(), merchantStore.getStoreUserId(), damageAmt);
        return ResponseUtils.success();
    }


    /**
     * 共用配置信息
     *
     * @param hRequest
     * @return
     */
    @RequestMapping(value = "common_use/config", produces = "application/json")
    @ResponseBody
    @Token
    public Response getMerchantCommonUseConfig(HttpServletRequest hRequest) {
        MerchantStoreDTO merchantStore = merchantStoreQuery.selectMerchantStoreByMerchantUserId(
                getMerchantUserID(hRequest.getHeader("token")));
        if (merchantStore == null) {
            throw new MerchantStoreNotExistsException();
        }
        // Only the four flags below are copied into the response. The printer status endpoint
        // returns the whole config DTO instead.
        MerchantConfigDTO config = scenicMerchantConfigQuery.selectMerchantConfig(merchantStore.getMerchantId());
        ScenicMerchantConfigResponse response = new ScenicMerchantConfigResponse();
        response.setBuyInsteadReturn(config.getBuyInsteadReturn());
        response.setCancelOrder(config.getCancelOrder());
        response.setConfirmRentAmount(config.getConfirmRentAmount());
        response.setEmailReturn(config.getEmailReturn());
        return ResponseUtils.success(response);
    }

    /**
     * 确认邮寄商品
     *
     * @param hRequest
     * @param request
     * @return
     */
    @RequestMapping(value = "/goods_receipt/confirm", produces = "application/json")
    @ResponseBody
    @Token
    @Permissions("910029")
    public Response confirmReceiptGoods(HttpServletRequest hRequest, MerchantConfirmReturnGoodsRequest request) {
        MerchantStoreDTO merchantStore = merchantStoreQuery.selectMerchantStoreByMerchantUserId(
                getMerchantUserID(hRequest.getHeader("token")));
        if (merchantStore == null) {
            throw new MerchantStoreNotExistsException();
        }
        BigDecimal damageAmt = null;
        // Same damage defaulting as confirmReturnGoods: a blank value becomes zero, anything else
        // is parsed as a BigDecimal.
        if (StringUtils.isBlank(request.getDamageAmount())) {
            damageAmt = BigDecimal.ZERO;
        } else {
            damageAmt = new BigDecimal(request.getDamageAmount());
        }

        // Records a mailed return with the MAIL return type. Unlike confirmReturnGoods, no payment
        // confirmation follows in this handler.
        scenicAppletsOrderApplication.confirmReceiptGoods(request.getOrderId(), merchantStore.getStoreId(),
                merchantStore.getStoreUserId(), damageAmt, ScenicAppletsOrderReturnType.MAIL);
        return ResponseUtils.success();
    }

    /**
     * Reloads the order to find the customer's ali user id, then pushes the order id to that
     * user's websocket session. Any exception is printed and swallowed, and the send result is
     * ignored, so callers never fail because of it.
     */
    private void refreshOrder(Long scenicOrderId) {
        try {
            ScenicOrderDetailDTO orderDetail = scenicAppletsOrderQuery.queryOrderDetailById(scenicOrderId);
            if (orderDetail != null) {
                AppletsOrderRefreshWebSocketHandler.sendMessageToOneUser(orderDetail.getAliUserId(), String.valueOf(scenicOrderId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 订单须属于当前商户，否则按订单不存在处理
     */
    private void checkMerchantOrder(Long orderId, Long merchantId) {
        ScenicOrderDetailDTO orderDetail = scenicAppletsOrderQuery.queryOrderDetailById(orderId);
        // equals is called on the caller's merchant id, so an order whose merchant id is null also
        // fails the check and is reported as not existing.
        if (orderDetail == null || !merchantId.equals(orderDetail.getMerchantId())) {
            throw new ScenicAppletsOrderNotExistException();
        }
    }

    /**
     * 邮寄快递信息
     *
     * @param hRequest
     * @param orderId
     * @return
     */
    @RequestMapping(value = "/receipt/detail", produces = "application/json")
    @ResponseBody
    @Token
    @Permissions("910030")
    public Response selectReceiptDetail(HttpServletRequest hRequest, Long orderId) {
        MerchantStoreDTO merchantStore = merchantStoreQuery.selectMerchantStoreByMerchantUserId(
                getMerchantUserID(hRequest.getHeader("token")));
        if (merchantStore == null) {
            throw new MerchantStoreNotExistsException();
        }
        // Merchant scoping for the mailed receipt details is left to the application layer, which
        // receives the merchant id.
        ScenicOrderReceiptGoodsDTO receiptGoodsDTO = scenicAppletsOrderApplication.receiptGoods(orderId,
                merchantStore.getMerchantId());
        return ResponseUtils.success(receiptGoodsDTO);
    }

    /**
     * 取消订单
     *
     * @param hRequest
     * @param orderId
     * @return
     */
    @RequestMapping(value = "/cancel", produces = "application/json")
    @ResponseBody
    @Token
    @Permissions("910031")
    public Response cancelOrder(HttpServletRequest hRequest, Long orderId) {
        MerchantStoreDTO merchantStore = merchantStoreQuery.selectMerchantStoreByMerchantUserId(
                getMerchantUserID(hRequest.getHeader("token")));
        if (merchantStore == null) {
            throw new MerchantStoreNotExistsException();
        }
        // Ownership is checked before cancelling. The cancel is recorded as a merchant
        // cancellation under the store user id.
        checkMerchantOrder(orderId, merchantStore.getMerchantId());
        try {
            scenicAppletsOrderApplication.cancelOrder(orderId, merchantStore.getStoreUserId(), CancelType.MERCHANT);
        } catch (AlipayApiException e) {
            throw new AlipayRequestException();
        }

        return ResponseUtils.success();
    }

    /**
     * 定时任务推送订单刷新消息
     *
     * @param orderId
     * @return
     */
    @RequestMapping("/dynamic-task-refresh-order")
    @ResponseBody
    public Response taskRefreshOrder(Long orderId) {
        try {
            // An order id that finds no order skips the push and falls through to success.
            ScenicOrderDetailDTO scenicOrderDetailDTO = scenicAppletsOrderQuery.queryOrderDetailById(orderId);
            if (scenicOrderDetailDTO != null) {
                // sendMessageToOneUser reports whether the push got through. A false result and
                // any thrown exception both give error code "-1" with the order id in the message.
                boolean isSuccessRefresh = AppletsOrderRefreshWebSocketHandler.sendMessageToOneUser(scenicOrderDetailDTO.getAliUserId(), String.valueOf(orderId));
                if (!isSuccessRefresh) {
                    return ResponseUtils.errorCamel("-1", "该笔景区订单，定时任务服务通过客户端api接口推送失败！订单号为:" + orderId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ResponseUtils.errorCamel("-1", "该笔景区订单，定时任务服务通过客户端api接口推送失败！订单号为:" + orderId);
        }

        return ResponseUtils.success();
    }


    /**
     * 查询订单物品标签
     *
     * @param hRequest
     * @param orderNum
     * @return
     */
    @RequestMapping(value = "goods_tag/list", produces = "application/json")
    @ResponseBody
    @Token
    @Permissions("910031")
    public Response selectOrderGoodsTagList(HttpServletRequest hRequest, String orderNum) {
        MerchantStoreDTO merchantStore = merchantStoreQuery.selectMerchantStoreByMerchantUserId(
                getMerchantUserID(hRequest.getHeader("token")));
        if (merchantStore == null) {
            throw new MerchantStoreNotExistsException();
        }
        // Tags are looked up by order number within the caller's merchant, and the list is
        // returned under the key "tagLists".
        List<String> tagLists = scenicAppletsOrderQuery.selectOrderGoodsTagList(orderNum,
                merchantStore.getMerchantId());
        return ResponseUtils.success("tagLists", tagLists);
    }

    /**
     * 商家物品统计
     *
     * @param hRequest
     * @param request
     * @return
     */
    @RequestMapping(value = "store/goods_statistics", produces = "application/json")
    @ResponseBody
    @Token
    @Permissions("910031")
    public Response queryStoreOrderGoodsDetail(HttpServletRequest hRequest, ScenicOrderGoodsDetailRequest request) {
        MerchantStoreDTO merchantStore = merchantStoreQuery.selectMerchantStoreByMerchantUserId(
                getMerchantUserID(hRequest.getHeader("token")));
        if (merchantStore == null) {
            throw new MerchantStoreNotExistsException();
        }
        ScenicOrderGoodsDetailPageCondition condition = new ScenicOrderGoodsDetailPageCondition();
        PageUtils.copyPage(condition, request.getPage());
        // The date bounds are left out of the copy and parsed below, since the request holds them
        // as strings.
        BeanUtils.convertBean(request, condition, null, "beginDate", "endDate");
        // Merchant id and store id are set after the copy, so the token's store scope wins over
        // request values and the statistics cover only this store.
        condition.setMerchantId(merchantStore.getMerchantId());
        condition.setStoreId(merchantStore.getStoreId());
        if (StringUtils.isNotBlank(request.getBeginDate())) {
            try {
                // Uses the same full "yyyy-MM-dd HH:mm:ss" format as the order list, and a parse
                // failure becomes a ParameterException.
                condition.setBeginDate(parseDateTime(request.getBeginDate()));
            } catch (ParseException e) {
                throw new ParameterException();
            }
        }
        if (StringUtils.isNotBlank(request.getEndDate())) {
            try {
                condition.setEndDate(parseDateTime(request.getEndDate()));
            } catch (ParseException e) {
                throw new ParameterException();
            }
        }
        PagingResult<ScenicOrderGoodsDetailDTO> pagingResult = scenicAppletsOrderQuery.queryOrderGoodsDetailPage(condition);
        List<ScenicOrderGoodsDetailDTO> orderGoodsList = pagingResult.getItems();
        // Picture values are rewritten in place on the DTOs, which are returned under
        // "storeGoodsList" without a separate response type.
        orderGoodsList.forEach(item -> {
            if (StringUtils.isNotBlank(item.getGoodsPic())) {
                item.setGoodsPic(uploadFileService.getDownloadUrl(item.getGoodsPic()));
            }
        });
        return ResponseUtils.successPage(request.getPage(), pagingResult, "storeGoodsList", orderGoodsList);
    }


    /**
     * 订单凭证打印查询
     */

    @RequestMapping(value = "/printer-order-evidence", produces = "application/json")
    @ResponseBody
    @Token
    @Permissions("910032")
    public Response scenicPrinterOrderEvidence(HttpServletRequest hRequest, String orderNum) {
        MerchantStoreDTO merchantStore = merchantStoreQuery.selectMerchantStoreByMerchantUserId(
                getMerchantUserID(hRequest.getHeader("token")));
        if (merchantStore == null) {
            throw new MerchantStoreNotExistsException();
        }
        ScenicPrinterOrderGoodsDetailResponse response = new ScenicPrinterOrderGoodsDetailResponse();
        // An empty order number is reported as a missing order before any query runs.
        if (StringUtils.isEmpty(orderNum)) {
            throw new ScenicAppletsOrderNotExistException();
        }
        List<OrderGoodsMessageDataResponse> orderGoodsPrinterDetailResponse = new ArrayList<>();
        // The voucher data is looked up by order number within the caller's merchant, and a null
        // result is reported as a missing order.
        ScenicPrinterOrderGoodsDetailDTO scenicData = scenicAppletsOrderQuery.selectPrinterVoucherData(orderNum,
                merchantStore.getMerchantId());
        if (scenicData == null) {
            throw new ScenicAppletsOrderNotExistException();
        }
        // The goods list stays an empty list when the voucher has no goods, so the client always
        // gets a list.
        if (scenicData.getGoodsList() != null && scenicData.getGoodsList().size() > 0) {
            orderGoodsPrinterDetailResponse = transition(scenicData.getGoodsList());
        }
        // Text fields are copied only when non-empty, so empty values keep whatever default the
        // response object has.
        if (!org.springframework.util.StringUtils.isEmpty(scenicData.getMerchantName())) {
            response.setMerchantName(scenicData.getMerchantName());
        }
        if (!org.springframework.util.StringUtils.isEmpty(scenicData.getCashierName())) {
            response.setCashierName(scenicData.getCashierName());
        }
        if (scenicData.getCountNumber() != null) {
            response.setCountNumber(scenicData.getCountNumber());
        }
        if (!org.springframework.util.StringUtils.isEmpty(scenicData.getStoreName())) {
            response.setStoreName(scenicData.getStoreName());
        }
        if (!org.springframework.util.StringUtils.isEmpty(scenicData.getOrderNum())) {
            response.setOrderNum(scenicData.getOrderNum());
        }
        // Remark is the one text field that is always set: an empty remark becomes "", never null.
        if (!org.springframework.util.StringUtils.isEmpty(scenicData.getRemark())) {
            response.setRemark(scenicData.getRemark());
        } else {
            response.setRemark("");
        }
        if (scenicData.getLoanDate() != null) {
            // The loan date is rendered with seconds, as "yyyy-MM-dd HH:mm:ss". A null date leaves
            // the field unset.
            response.setLoanDate(formatDateTime(scenicData.getLoanDate()));
        }
        // The count is set here without a null check, so this value overrides the guarded
        // assignment above, null included.
        response.setCountNumber(scenicData.getCountNumber());
        response.setGoodsList(orderGoodsPrinterDetailResponse);
        return ResponseUtils.success(response);
    }

    /**
     * Maps each voucher goods entry to a response entry, one to one and in order. Fields are
     * copied only when non-null, and the period list is converted only when it is non-empty. The
     * input list is iterated directly, so it has to be non-null. The only caller checks this
     * first.
     */
    public List<OrderGoodsMessageDataResponse> transition(List<OrderGoodsMessageData> request) {
        List<OrderGoodsMessageDataResponse> orderGoodsPrinterDetailResponseList = new ArrayList<OrderGoodsMessageDataResponse>();

        for (OrderGoodsMessageData dto : request) {
            OrderGoodsMessageDataResponse response = new OrderGoodsMessageDataResponse();
            if (dto.getGoodsName() != null) {
                response.setGoodsName(dto.getGoodsName());
            }
            if (dto.getRentStatus() != null) {
                response.setRentStatus(dto.getRentStatus());
            }
            if (dto.getUnitType() != null) {
                response.setUnitType(dto.getUnitType());
            }
            if (dto.getGuaranteeAmount() != null) {
                response.setGuaranteeAmount(dto.getGuaranteeAmount());
            }
            if (dto.getGoodsNum() != null) {
                response.setGoodsNum(dto.getGoodsNum());
            }
            if (dto.getUnit() != null) {
                response.setUnit(dto.getUnit());
            }
            if (dto.getRentAmount() != null) {
                response.setRentAmount(dto.getRentAmount());
            }
            if (dto.getComputeRule() != null) {
                response.setComputeRule(dto.getComputeRule());
            }
            // An empty or null period list leaves periodList unset on that entry.
            if (dto.getPeriodList() != null && dto.getPeriodList().size() > 0) {
                List<ScenicOrderGoodsPeriodResponse> scenicResponse = transitionScenic(dto.getPeriodList());
                response.setPeriodList(scenicResponse);
            }
            orderGoodsPrinterDetailResponseList.add(response);
        }
        return orderGoodsPrinterDetailResponseList;
    }


    /**
     * Converts periods for the print voucher. Unlike transformResponse, it returns an empty list
     * for empty input and skips every null field. Start and end times are rendered as HH:mm.
     */
    public List<ScenicOrderGoodsPeriodResponse> transitionScenic(List<ScenicGoodsPeriod> list) {
        List<ScenicOrderGoodsPeriodResponse> scenicOrderGoodsPeriodResponseList = new ArrayList<ScenicOrderGoodsPeriodResponse>();
        for (ScenicGoodsPeriod period : list) {
            ScenicOrderGoodsPeriodResponse response = new ScenicOrderGoodsPeriodResponse();
            if (period.getPeriodRentUnit() != null) {
                response.setPeriodRentUnit(period.getPeriodRentUnit());
            }
            if (period.getPeriodTime() != null) {
                response.setPeriodTime(period.getPeriodTime());
            }
            if (period.getRentAmount() != null) {
                response.setRentAmount(period.getRentAmount());
            }
            // Times are cut to hours and minutes. For example, 09:30:15 becomes "09:30".
            if (period.getEndTime() != null) {
                response.setEndTime(formatHourMinute(period.getEndTime()));
            }
            if (period.getStartTime() != null) {
                response.setStartTime(formatHourMinute(period.getStartTime()));
            }
            scenicOrderGoodsPeriodResponseList.add(response);
        }
        return scenicOrderGoodsPeriodResponseList;
    }

    /**
     * 商家打印按钮信息
     */
    @RequestMapping(value = "/printer-order-status", produces = "application/json")
    @ResponseBody
    @Token
    @Permissions("910033")
    public Response scenicPrinterOrderStatus(HttpServletRequest hRequest) {
        MerchantStoreDTO merchantStore = merchantStoreQuery
                .selectMerchantStoreByMerchantUserId(getMerchantUserID(hRequest.getHeader("token")));
        if (merchantStore == null) {
            throw new MerchantStoreNotExistsException();
        }
        // The whole merchant config DTO is returned as the response data, not a mapped subset.
        MerchantConfigDTO configDTO = scenicMerchantConfigQuery.selectMerchantConfig(merchantStore.getMerchantId());
        return ResponseUtils.success(configDTO);
    }


    /**
     * All three helpers are static synchronized and so share the class lock. Formatting and
     * parsing therefore never run at the same time on the shared formatters.
     */
    public static synchronized String formatDateTime(Date date) {
        return dateTimeFormat.format(date);
    }

    /**
     * Drops seconds and the date. For example, a time of 18:45:59 is shown as "18:45".
     */
    public static synchronized String formatHourMinute(Date date) {
        return hourMinuteFormat.format(date);
    }

    /**
     * Parsing is lenient by default with SimpleDateFormat, so out-of-range fields roll over
     * instead of failing: month 13 becomes January of the next year. Text after the seconds part
     * is ignored.
     */
    public static synchronized Date parseDateTime(String str) throws ParseException {
        return dateTimeFormat.parse(str);
    }
}
