-- A game's main.lua: sets up the native libraries that CoronaApplication registers, as the game does at start.
local function report(name)
  return function(...) print(name, ...) end
end

TPNChartboost.init("chartboost-app-id", "chartboost-signature")
TPNChartboost.registerAdsLoadedCallback(report("Chartboost ads loaded:"))
TPNChartboost.registerShouldShowCallback(function() return true end)
TPNChartboost.registerDidCloseCallback(report("Chartboost closed"))
TPNChartboost.cacheInterstitial("menu")
TPNChartboost.showInterstitial("menu")

TPNPlayhaven.init("playhaven-token", "playhaven-secret")
TPNPlayhaven.registerAdsLoadedCallback(report("PlayHaven ads loaded:"))
TPNPlayhaven.cacheInterstitial("level_end")

TPNMobclix.init("mobclix-app-id")
TPNMobclix.registerAdsLoadedCallback(report("Mobclix banner loaded:"))
TPNMobclix.setAutorefresh(true)
TPNMobclix.showBanner(0, 0)

TPNMoPub.init("mopub-interstitial-unit")
TPNMoPub.registerAdsLoadedCallback(report("MoPub ad loaded:"))
TPNMoPub.showBanner(0, 430, "mopub-banner-unit", true)
TPNMoPub.cacheInterstitial()

TPNRevMob.init("revmob-app-id")
TPNRevMob.registerAdsLoadedCallback(report("RevMob ad loaded:"))
TPNRevMob.cacheInterstitial()

TPNInneractive.init("inneractive-app-id", "largeBanner")
TPNInneractive.registerAdsLoadedCallback(report("Inneractive ad loaded:"))

TPNVungle.init("vungle-app-id")
TPNVungle.registerIncentivizedClosedCallback(report("Vungle reward:"))

TPNAmazonIAP.init(function(t) print("Amazon purchase:", t.status, t.prodId) end)
TPNAmazonIAP.purchase("remove_ads")

TPNFacebook.registerInstall("facebook-app-id")
print("User agent: [" .. TPNNativeInfo.getUserAgent() .. "]")
print("Vungle offer available:", TPNVungle.hasOfferAvailable())
