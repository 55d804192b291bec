/*
 * Builds a POST that reports an event assembled by the owner, with flags for block, sample and
 * HTML request. The URL joins "https:" with an API base and an endpoint read from the block-list
 * holder, each with a default. On success the caller's callback gets SUCCESS and the parsed
 * EventData. On failure, an error carrying all flags, the session length, the code and the message
 * is reported; a 413 also sends a separate debug event. The callback then gets FAILURE with nulls.
 */
package p.haeg.mediation;

    public class ReportRequest extends AdLoader<EventData> {
        public final boolean isBlock;
        public final boolean isSample;
        public final boolean isHtmlRequest;

        public ReportRequest(
                boolean isBlock,
                boolean isSample,
                boolean isHtmlRequest,
                AdPayload context,
                Class<EventData> responseClass,
                ResultCallback<EventData> callback) {
            super(context, responseClass, callback);
            this.isBlock = isBlock;
            this.isSample = isSample;
            this.isHtmlRequest = isHtmlRequest;
        }

        @Override
        public NetworkRequest<EventData> createRequest() {
            // Only "https:" is prepended, so a stored apiUrl must start with "//" and end where
            // the endpoint can be appended directly to form a valid URL.
            NetworkRequest<EventData> request = new NetworkRequest<>(
                    HttpMethod.POST,
                    "https:" + SdkHolder.INSTANCE.getBlockListHolder().getString("apiUrl", "//gateway.example/api/") + SdkHolder.INSTANCE.getBlockListHolder().getString("reportEndpoint", "report"),
                    adOwner.buildEventJson(isBlock, isSample, isHtmlRequest),
                    new AdListenerCallback<EventData>() {
                        @Override
                        public void onSuccess(String url, String jsonResponse, EventData parsedResponse) {
                            if (callback != null) {
                                callback.onResult(RetryResult.SUCCESS, url, parsedResponse);
                            }
                        }

                        @Override
                        public void onFailure(String url, int code, String error) {
                            ImpressionReporter.reportWithInfo(ErrorType.REQUEST_FAILED, "Report Failed, Is Sample: " + isSample +
                                    " Is Block: " + isBlock + " is Html Request: " + isHtmlRequest +
                                    " Session duration in seconds: " + AppConfig.INSTANCE.getSessionDurationSeconds() +
                                    " Code: " + code + " Message: " + error, adOwner);
                            // HTTP 413 means the body was too large; this sends an extra debug
                            // event instead of resending the payload.
                            if (code == 413){
                                sendEntityTooLargeReport();
                            }
                            if (callback != null) {
                                callback.onResult(RetryResult.FAILURE, null, null);
                            }
                        }
                    }
            );
            return request;
        }

        public final void sendEntityTooLargeReport() {
            ErrorType eventType = ErrorType.DEBUG;

            // Nothing is sent when isRateAllowed refuses the DEBUG type.
            if (!ImpressionReporter.isRateAllowed(eventType)) {
                return;
            }
            // The payload holds a fixed tag and data, plus the session and ad-format context when
            // there is an owner.
            AdPayload baseData = new AdPayload("", null);
            baseData.setTag("entity_too_large");
            baseData.setData("entity_too_large");
            baseData.setEventType(ErrorType.DEBUG);
            if (adOwner!=null){
                baseData.setSessionId(adOwner.sessionId);
                baseData.setMediationSdk(adOwner.getMediationSdk());
                baseData.setMediator(adOwner.getMediator());
                baseData.setAdFormat(adOwner.getAdFormat());
                baseData.setParentAdFormat(adOwner.getParentAdFormat());
                baseData.setAdFormatClass(adOwner.getAdFormatClass());
            }
            // The result is ignored, so the debug report is handed to RequestManager and not
            // followed up.
            ResultCallback<EventData> emptyCallback = (retryResult, s, eventData) -> {
            };
            RequestManager.getInstance().execute(new EventReportRequest(baseData, EventData.class, emptyCallback));

        }

        @Override
        public Class<EventData> getResponseClass() {
            return EventData.class;
        }

        @Override
        public boolean isRetryable() {
            return false;
        }

    }
