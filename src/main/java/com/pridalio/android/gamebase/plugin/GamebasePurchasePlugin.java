package com.pridalio.android.gamebase.plugin;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.plugin.common.GamebaseJsonUtil;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class GamebasePurchasePlugin {
    /**
     * Both are built once per instance from the class name: domain goes into every error reply
     * built by makeErrorMessage, and prefix starts every warning line built by makeMessage.
     */
    private final String domain = GamebasePluginUtil.makeDomain("GamebasePurchasePlugin");
    private final String prefix = GamebasePluginUtil.makePrefix("GamebasePurchasePlugin");

    /**
     * These strings are the routing keys. DelegateManager dispatches an incoming message to the
     * handler registered under its scheme in the constructor, so a value here must match what the
     * sender puts in the scheme field exactly.
     */
    private static class Scheme {
        public static final String PURCHASE_API_REQUEST_PURCHASE_SEQ = "gamebase://requestPurchaseSeq";
        public static final String PURCHASE_API_REQUEST_PURCHASE_PRODUCT_ID = "gamebase://requestPurchaseProductId";
        public static final String PURCHASE_API_REQUEST_PURCHASE_PRODUCT_ID_WITH_PAYLOAD = "gamebase://requestPurchaseProductIdWithPayload";
        public static final String PURCHASE_API_REQUEST_ITEM_LIST_OF_NOT_CONSUMED = "gamebase://requestItemListOfNotConsumed";
        public static final String PURCHASE_API_REQUEST_RETRY_TRANSACTION = "gamebase://requestRetryTransaction";
        public static final String PURCHASE_API_REQUEST_ITEM_LIST_PURCHASABLE = "gamebase://requestItemListPurchasable";
        public static final String PURCHASE_API_REQUEST_ITEM_LIST_AT_AP_CONSOLE = "gamebase://requestItemListAtIAPConsole";
        public static final String PURCHASE_API_REQUEST_ACTIVATED_PURCHASES = "gamebase://requestActivatedPurchases";
        public static final String PURCHASE_API_SET_STORE_CODE = "gamebase://setStoreCode";
        public static final String PURCHASE_API_GET_STORE_CODE = "gamebase://getStoreCode";
        public static final String PURCHASE_API_REQUEST_SUBSCRIPTIONS_STATUS = "gamebase://requestSubscriptionsStatus";
    }

    /**
     * Registration happens as a side effect of construction, so none of these schemes is handled
     * until an instance exists. setStoreCode and getStoreCode are registered as sync delegates
     * because their return value is the reply; every other handler answers later through the
     * listener.
     */
    public GamebasePurchasePlugin() {
        DelegateManager.addAsyncDelegate(Scheme.PURCHASE_API_REQUEST_PURCHASE_SEQ, this::requestPurchaseSeq);
        DelegateManager.addAsyncDelegate(Scheme.PURCHASE_API_REQUEST_PURCHASE_PRODUCT_ID, this::requestPurchaseProductId);
        DelegateManager.addAsyncDelegate(Scheme.PURCHASE_API_REQUEST_PURCHASE_PRODUCT_ID_WITH_PAYLOAD,
                this::requestPurchaseProductIdWithPayload);
        DelegateManager.addAsyncDelegate(Scheme.PURCHASE_API_REQUEST_ITEM_LIST_OF_NOT_CONSUMED, this::requestItemListOfNotConsumed);
        DelegateManager.addAsyncDelegate(Scheme.PURCHASE_API_REQUEST_RETRY_TRANSACTION, this::requestRetryTransaction);
        DelegateManager.addAsyncDelegate(Scheme.PURCHASE_API_REQUEST_ITEM_LIST_PURCHASABLE, this::requestItemListPurchasable);
        DelegateManager.addAsyncDelegate(Scheme.PURCHASE_API_REQUEST_ITEM_LIST_AT_AP_CONSOLE, this::requestItemListAtIAPConsole);
        DelegateManager.addAsyncDelegate(Scheme.PURCHASE_API_REQUEST_ACTIVATED_PURCHASES, this::requestActivatedPurchases);
        DelegateManager.addSyncDelegate(Scheme.PURCHASE_API_SET_STORE_CODE, this::setStoreCode);
        DelegateManager.addSyncDelegate(Scheme.PURCHASE_API_GET_STORE_CODE, this::getStoreCode);
        DelegateManager.addAsyncDelegate(Scheme.PURCHASE_API_REQUEST_SUBSCRIPTIONS_STATUS, this::requestSubscriptionsStatus);
    }

    /**
     * Buys an item by its numeric itemSeq. optLong yields 0 when itemSeq is absent or cannot be
     * converted to a number, so such a request still reaches the SDK with 0. Only jsonData that
     * cannot be parsed as a JSON object takes the INVALID_JSON_FORMAT path.
     */
    private void requestPurchaseSeq(final String message, final GamebaseListener listener) {
        // The envelope is parsed first because its scheme and handle are needed for every reply,
        // error replies included.
        final EngineMessage engineMessage = new Gson().fromJson(message, EngineMessage.class);

        long itemSeq = 0;

        try {
            JSONObject json = new JSONObject(engineMessage.jsonData);
            itemSeq = json.optLong("itemSeq");
        } catch (Exception e) {
            // On this path a warning is logged and a reply is still sent, so the caller is
            // answered even when the arguments are unusable.
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            listener.onSendMessage(message, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle,
                    GamebaseError.INVALID_JSON_FORMAT, domain, e));
            // Returning here keeps the SDK from being called with the default itemSeq of 0 after a
            // parse error.
            return;
        }

        // The receipt goes through EnginePurchasableReceipt before Gson serialization. As a
        // result, the reply carries only the fields that class copies, plus the two flags it
        // derives from purchaseType.
        try {
            Gamebase.Purchase.requestPurchase(GamebaseEngine.getCurrentActivity(), itemSeq,
                    (purchasableReceipt, gamebaseException) -> {
                        // A null receipt becomes an empty payload. The exception, null or not, is
                        // passed into the same NativeMessage unchanged.
                        String jsonReceipt = "";
                        if (purchasableReceipt != null) {
                            EnginePurchasableReceipt receipt = new EnginePurchasableReceipt(purchasableReceipt);
                            jsonReceipt = new Gson().toJson(receipt);
                        }

                        listener.onSendMessage(message, new NativeMessage(engineMessage.scheme, engineMessage.handle,
                                gamebaseException, jsonReceipt, null));
                    });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            // 12001 is sent for any exception thrown synchronously by the SDK call. This keeps it
            // apart from INVALID_JSON_FORMAT, which this handler uses only for argument parsing.
            listener.onSendMessage(message, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle,
                    12001, domain, e));
        }
    }

    /**
     * Follows the same flow as requestPurchaseSeq but is keyed by the string gamebaseProductId.
     * Unlike the other two purchase handlers, it serializes the receipt with the receipt's own
     * toJsonString, so this reply uses that layout rather than the EnginePurchasableReceipt
     * fields.
     */
    private void requestPurchaseProductId(final String message, final GamebaseListener listener) {
        final EngineMessage engineMessage = new Gson().fromJson(message, EngineMessage.class);

        // Holds the gamebaseProductId despite its name.
        String itemSeq = "";

        try {
            JSONObject json = new JSONObject(engineMessage.jsonData);
            itemSeq = GamebaseJsonUtil.optString(json, "gamebaseProductId");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            listener.onSendMessage(message, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle,
                    GamebaseError.INVALID_JSON_FORMAT, domain, e));
            return;
        }

        try {
            Gamebase.Purchase.requestPurchase(GamebaseEngine.getCurrentActivity(), itemSeq,
                    (purchasableReceipt, gamebaseException) -> {
                        String jsonPurchasableReceipt = "";
                        if (purchasableReceipt != null) {
                            jsonPurchasableReceipt = purchasableReceipt.toJsonString();
                        }

                        listener.onSendMessage(message, new NativeMessage(engineMessage.scheme, engineMessage.handle,
                                gamebaseException, jsonPurchasableReceipt, null));
                    });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            listener.onSendMessage(message, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle,
                    12001, domain, e));
        }
    }

    /**
     * Reads a payload string from the same jsonData as the product id and passes both to the
     * three-argument requestPurchase overload. The receipt is converted through
     * EnginePurchasableReceipt, as in requestPurchaseSeq.
     */
    private void requestPurchaseProductIdWithPayload(final String message, final GamebaseListener listener) {
        final EngineMessage engineMessage = new Gson().fromJson(message, EngineMessage.class);

        String itemSeq = "";
        String payload = "";

        try {
            JSONObject json = new JSONObject(engineMessage.jsonData);
            itemSeq = GamebaseJsonUtil.optString(json, "gamebaseProductId");
            payload = GamebaseJsonUtil.optString(json, "payload");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            listener.onSendMessage(message, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle,
                    GamebaseError.INVALID_JSON_FORMAT, domain, e));
            return;
        }

        try {
            // Both arguments are written at warning level before the call, so every attempt that
            // gets this far leaves its product id and payload in the log.
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, "gamebaseProductId : " + itemSeq));
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, "payload : " + payload));
            Gamebase.Purchase.requestPurchase(GamebaseEngine.getCurrentActivity(), itemSeq, payload,
                    (purchasableReceipt, gamebaseException) -> {
                        String jsonReceipt = "";
                        if (purchasableReceipt != null) {
                            EnginePurchasableReceipt receipt = new EnginePurchasableReceipt(purchasableReceipt);
                            jsonReceipt = new Gson().toJson(receipt);
                        }

                        listener.onSendMessage(message, new NativeMessage(engineMessage.scheme, engineMessage.handle,
                                gamebaseException, jsonReceipt, null));
                    });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            listener.onSendMessage(message, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle,
                    12001, domain, e));
        }
    }

    /**
     * Passes a PurchasableConfiguration deserialized from jsonData to
     * requestItemListOfNotConsumed. The resulting receipts are returned as one JSON array of
     * EnginePurchasableReceipt objects.
     */
    private void requestItemListOfNotConsumed(final String message, final GamebaseListener listener) {
        final EngineMessage engineMessage = new Gson().fromJson(message, EngineMessage.class);
        final PurchasableConfiguration purchasableConfiguration = new Gson().fromJson(engineMessage.jsonData,
                PurchasableConfiguration.class);

        try {
            Gamebase.Purchase.requestItemListOfNotConsumed(GamebaseEngine.getCurrentActivity(), purchasableConfiguration,
                    (purchasableReceiptList, gamebaseException) -> {
                        String jsonReceiptList = "";

                        // Receipts are mapped one to one in iteration order. An empty list
                        // therefore serializes as [], and only a null list produces the empty
                        // string.
                        if (purchasableReceiptList != null) {
                            List<EnginePurchasableReceipt> engineReceiptList = new ArrayList<>();

                            Iterator<PurchasableReceipt> iterator = purchasableReceiptList.iterator();
                            while (iterator.hasNext()) {
                                PurchasableReceipt receipt = iterator.next();

                                EnginePurchasableReceipt engineReceipt = new EnginePurchasableReceipt(receipt);
                                engineReceiptList.add(engineReceipt);

                            }
                            jsonReceiptList = new Gson().toJson(engineReceiptList);
                        }

                        listener.onSendMessage(message, new NativeMessage(engineMessage.scheme,
                                engineMessage.handle, gamebaseException, jsonReceiptList, null));
                    });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            listener.onSendMessage(message, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle,
                    12001, domain, e));
        }
    }

    /**
     * Reads nothing from jsonData; only the envelope's scheme and handle are used. The result
     * object serializes itself through toJsonString, and a null result becomes an empty payload.
     */
    private void requestRetryTransaction(final String message, final GamebaseListener listener) {
        final EngineMessage engineMessage = new Gson().fromJson(message, EngineMessage.class);

        try {
            Gamebase.Purchase.requestRetryTransaction(GamebaseEngine.getCurrentActivity(), (purchasableRetryTransactionResult, gamebaseException) -> {
                String jsonResult = "";
                if (purchasableRetryTransactionResult != null) {
                    jsonResult = purchasableRetryTransactionResult.toJsonString();
                }

                listener.onSendMessage(message, new NativeMessage(engineMessage.scheme, engineMessage.handle,
                        gamebaseException, jsonResult, null));
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            listener.onSendMessage(message, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle,
                    12001, domain, e));
        }
    }

    /**
     * The list is handed to Gson as returned, with no conversion, so the reply mirrors the field
     * layout of the SDK's item objects. An empty list gives [], and a null list gives the empty
     * string.
     */
    private void requestItemListPurchasable(final String message, final GamebaseListener listener) {
        final EngineMessage engineMessage = new Gson().fromJson(message, EngineMessage.class);

        try {
            Gamebase.Purchase.requestItemListPurchasable(GamebaseEngine.getCurrentActivity(), (consoleList, gamebaseException) -> {
                        String jsonConsoleList = "";

                        if (consoleList != null) {
                            jsonConsoleList = new Gson().toJson(consoleList);
                        }

                        listener.onSendMessage(message, new NativeMessage(engineMessage.scheme, engineMessage.handle,
                                gamebaseException, jsonConsoleList, null));
                    });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            listener.onSendMessage(message, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle,
                    12001, domain, e));
        }
    }

    /**
     * Has the same shape as requestItemListPurchasable; only the SDK method called is different.
     */
    private void requestItemListAtIAPConsole(final String message, final GamebaseListener listener) {
        final EngineMessage engineMessage = new Gson().fromJson(message, EngineMessage.class);

        try {
            Gamebase.Purchase.requestItemListAtIAPConsole(GamebaseEngine.getCurrentActivity(), (consoleList, gamebaseException) -> {
                        String jsonConsoleList = "";

                        if (consoleList != null) {
                            jsonConsoleList = new Gson().toJson(consoleList);
                        }

                        listener.onSendMessage(message, new NativeMessage(engineMessage.scheme, engineMessage.handle,
                                gamebaseException, jsonConsoleList, null));
                    });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            listener.onSendMessage(message, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle,
                    12001, domain, e));
        }
    }

    /**
     * jsonData is passed through as the store code verbatim and is not parsed as JSON. The empty
     * string returned is the whole reply, since there is nothing to report back.
     */
    private String setStoreCode(final String message, final GamebaseListener listener) {
        final EngineMessage engineMessage = new Gson().fromJson(message, EngineMessage.class);

        Gamebase.Purchase.setStoreCode(engineMessage.jsonData);

        return "";
    }

    /**
     * The message is not read at all; the current store code itself is the reply string.
     */
    private String getStoreCode(final String message, final GamebaseListener listener) {
        return Gamebase.Purchase.getStoreCode();
    }

    /**
     * Uses the same receipt-list conversion as requestItemListOfNotConsumed. Here the
     * configuration is deserialized in its own guarded step, so a Gson failure replies with
     * INVALID_JSON_FORMAT and the SDK is not called.
     */
    private void requestActivatedPurchases(final String message, final GamebaseListener listener) {
        final EngineMessage engineMessage = new Gson().fromJson(message, EngineMessage.class);
        // The variable is declared final without a value. Java accepts its use in the second try
        // only because the catch below returns.
        final PurchasableConfiguration purchasableConfiguration;

        try {
            purchasableConfiguration = new Gson().fromJson(engineMessage.jsonData,
                    PurchasableConfiguration.class);
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            listener.onSendMessage(message, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle,
                    GamebaseError.INVALID_JSON_FORMAT, domain, e));
            return;
        }

        try {
            Gamebase.Purchase.requestActivatedPurchases(GamebaseEngine.getCurrentActivity(), purchasableConfiguration,
                    (purchasableReceiptList, gamebaseException) -> {
                        String jsonReceiptList = "";

                        if (purchasableReceiptList != null) {
                            List<EnginePurchasableReceipt> engineReceiptList = new ArrayList<>();

                            Iterator<PurchasableReceipt> iterator = purchasableReceiptList.iterator();
                            while (iterator.hasNext()) {
                                PurchasableReceipt receipt = iterator.next();

                                EnginePurchasableReceipt engineReceipt = new EnginePurchasableReceipt(receipt);
                                engineReceiptList.add(engineReceipt);
                            }
                            jsonReceiptList = new Gson().toJson(engineReceiptList);
                        }

                        listener.onSendMessage(message, new NativeMessage(engineMessage.scheme, engineMessage.handle,
                                gamebaseException, jsonReceiptList, null));
                    });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            listener.onSendMessage(message, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle,
                    12001, domain, e));
        }
    }

    /**
     * The status list is serialized directly by Gson without the EnginePurchasableReceipt mapping,
     * so despite the variable name jsonReceiptList, the payload holds the SDK's status objects.
     * The configuration is parsed in its own guarded step, as in requestActivatedPurchases.
     */
    private void requestSubscriptionsStatus(final String message, final GamebaseListener listener) {
        final EngineMessage engineMessage = new Gson().fromJson(message, EngineMessage.class);
        final PurchasableConfiguration purchasableConfiguration;

        try {
            purchasableConfiguration = new Gson().fromJson(engineMessage.jsonData,
                    PurchasableConfiguration.class);
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            listener.onSendMessage(message, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle,
                    GamebaseError.INVALID_JSON_FORMAT, domain, e));
            return;
        }

        try {
            Gamebase.Purchase.requestSubscriptionsStatus(GamebaseEngine.getCurrentActivity(), purchasableConfiguration,
                    (subscriptionsStatusList, gamebaseException) -> {
                        String jsonReceiptList = "";

                        if (subscriptionsStatusList != null) {
                            jsonReceiptList = new Gson().toJson(subscriptionsStatusList);
                        }

                        listener.onSendMessage(message, new NativeMessage(engineMessage.scheme, engineMessage.handle,
                                gamebaseException, jsonReceiptList, null));
                    });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            listener.onSendMessage(message, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle,
                    12001, domain, e));
        }
    }

    /**
     * A flat copy of a PurchasableReceipt with public fields, shaped for Gson. Gson writes fields
     * under their declared names, so renaming a field here changes the JSON key in every purchase
     * reply that uses this class.
     */
    public static class EnginePurchasableReceipt {
        public long itemSeq;
        public float price;
        public String currency;
        public String paymentSeq;
        public String purchaseToken;
        public String marketItemId;
        public String productType;
        public String userId;
        public String paymentId;
        public String originalPaymentId;
        public String payload;
        public long purchaseTime;
        public long expiryTime;
        public String gamebaseProductId;
        public String storeCode;
        public boolean isTestPurchase;
        public boolean isPromotion;

        /**
         * Fields are copied one by one, so a field added to PurchasableReceipt does not appear in
         * replies until it is declared above and copied here.
         */
        public EnginePurchasableReceipt(PurchasableReceipt purchasableReceipt) {
            itemSeq = purchasableReceipt.itemSeq;
            price = purchasableReceipt.price;
            currency = purchasableReceipt.currency;
            paymentSeq = purchasableReceipt.paymentSeq;
            purchaseToken = purchasableReceipt.purchaseToken;
            marketItemId = purchasableReceipt.marketItemId;
            productType = purchasableReceipt.productType;
            userId = purchasableReceipt.userId;
            paymentId = purchasableReceipt.paymentId;
            originalPaymentId = purchasableReceipt.originalPaymentId;
            payload = purchasableReceipt.payload;
            purchaseTime = purchasableReceipt.purchaseTime;
            expiryTime = purchasableReceipt.expiryTime;
            gamebaseProductId = purchasableReceipt.gamebaseProductId;
            storeCode = purchasableReceipt.storeCode;

            // purchaseType is reduced to two booleans. The null check must come before the switch,
            // because switching on a null String throws NullPointerException.
            if (purchasableReceipt.purchaseType == null) {
                isTestPurchase = false;
                isPromotion = false;
                return;
            }

            // Matching is exact and case-sensitive. Test sets only isTestPurchase and Promo sets
            // only isPromotion, while any other value, for example test in lower case, leaves both
            // false.
            switch (purchasableReceipt.purchaseType) {
                case "Test":
                    isTestPurchase = true;
                    isPromotion = false;
                    break;

                case "Promo":
                    isTestPurchase = false;
                    isPromotion = true;
                    break;

                default:
                    isTestPurchase = false;
                    isPromotion = false;
                    break;
            }
        }
    }
}
