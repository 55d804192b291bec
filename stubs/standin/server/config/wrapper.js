(function () {
  var cfg = #{cfg};
  window.__adQuality = {
    config: cfg,
    report: function (name, data) {
      if (window.AdQualityBridge) {
        window.AdQualityBridge.postMessage(JSON.stringify({event: name, data: data, muted: cfg.autoMute}));
      }
    }
  };
})();
