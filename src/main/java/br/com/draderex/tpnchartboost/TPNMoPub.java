package br.com.draderex.tpnchartboost;

import android.app.Activity;
import android.util.Log;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ansca.corona.CoronaEnvironment;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Bridges MoPub banners and interstitials to Lua. Views and the interstitial are only touched
 * inside runOnUiThread tasks.
 */
public class TPNMoPub {
	private Activity ac;
	private LuaState state;
	
	private MoPubInterstitial interstitial;
	private RelativeLayout banner_layout;
	private MoPubView banner_view;
	private String interstitialToken;
	
	private boolean autorefresh = false;
	
	/**
	 * Lua registry references. A value of 0 means not registered.
	 */
	private int adsLoadedCallback = 0;
	private int shouldShowInterstitial = 0;
	
	
	// Quando um intersticial é carregado ou falha em ser carregado
	private class interstitialListener implements MoPubInterstitial.MoPubInterstitialListener{
		@Override
		public void OnInterstitialLoaded() {}
		@Override
		public void OnInterstitialFailed() {}
	}
	
	// Quando um banner é recebido
	private class bannerLoadedListener implements MoPubView.OnAdLoadedListener {
		@Override
		public void OnAdLoaded(MoPubView banner) {
			reportAdLoaded(true, "banner");
		}
	}
	
	// Quando um banner falha em ser recebido
	private class bannerFailedListener implements MoPubView.OnAdFailedListener {
		@Override
		public void OnAdFailed(MoPubView banner) {
			reportAdLoaded(false, "banner");
		}
	}
	
	// Quando um banner é efetivamente exibido
	private class bannerDisplayedListener implements MoPubView.OnAdPresentedOverlayListener {
		@Override
		public void OnAdPresentedOverlay(MoPubView banner) {
			reportAdLoaded(true, "banner");
		}
	}
	
	public TPNMoPub(Activity ac) {
		this.ac = ac;
	}
	
	// Reporta ao Lua se um anuncio foi carregado ou não
	private void reportAdLoaded(boolean loaded, String type){
		// Skipped until a loaded callback is registered. That registration also sets the state.
		if (adsLoadedCallback > 0) {
			Log.i("TPMopub", String.valueOf(adsLoadedCallback));
			state.rawGet(LuaState.REGISTRYINDEX, adsLoadedCallback);
			state.pushBoolean(loaded);
			state.pushString(type);
			state.call(2, 0);
		}
	}
	
	// Pergunta ao Lua se o intersticial deve ser exibido
	private boolean shouldDisplayInterstitial(){
		boolean result = false;
		// Lua's loaded callback receives (true, "interstitial") before the should-show callback is
		// asked.
		reportAdLoaded(true, "interstitial");
		if (shouldShowInterstitial > 0) {
			state.rawGet(LuaState.REGISTRYINDEX,shouldShowInterstitial);
			state.call(0, 1);
			if (state.isBoolean(-1))
				result = state.checkBoolean(-1);
		}
		return result;
	}
	
	// Libera os recursos
	public void destroy(){
		ac.runOnUiThread(new Runnable (){
			@Override
			public void run() {
				// Either object may still be null if init or showBanner never ran.
				if (interstitial != null)
					interstitial.destroy();
				if (banner_view != null)
					banner_view.destroy();
			}
		});
		
	}
	
	// Recria o intersticial
	public void recreate(){
		// Replaces the interstitial using the token last given to init.
		ac.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Recria o intersticial
				interstitial = new MoPubInterstitial(ac, interstitialToken);
				interstitial.setListener(new interstitialListener());
			}
		});
		
	}
	
	// Posta e exibe o intersticial na thread da UI
	private void postShowInterstitial(){
		ac.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only posted after showInterstitial has seen a non-null, ready interstitial.
				interstitial.show();
			}
		});
	}
	
	// Cria banner de forma assincrona na thread de UI
	private class ShowBannerPoster implements Runnable{
		private int x,y;
		private String id;
		private boolean onPhone;
		private ShowBannerPoster(int x, int y, String id, boolean onPhone){
			this.x = x;
			this.y = y;
			this.id = id;
			this.onPhone = onPhone;
		}
		@Override
		public void run() {
			FrameLayout coronaView = CoronaEnvironment.getCoronaActivity().getOverlayView();
			// Layout and view are set and cleared together, so a non-null layout implies a view to
			// destroy.
			if (banner_layout != null) {
				banner_view.destroy();
				coronaView.removeView(banner_layout);
			}
			// Cria o banner
			banner_view = new MoPubView(coronaView.getContext());
			banner_layout = new RelativeLayout(coronaView.getContext());
			
			// Adiciona listeners
			banner_view.setOnAdLoadedListener(new bannerLoadedListener());
			banner_view.setOnAdFailedListener(new bannerFailedListener());
			banner_view.setOnAdPresentedOverlayListener(new bannerDisplayedListener());
			
			// Calcula as dimencoes do banner
			// Está no tablet?
			int bannerHeight = 50;
			int bannerWidth = 320;
			// Lua decides the size through onPhone: 320x50 dp on phones, 728x90 dp otherwise.
			if (!onPhone) {
				bannerHeight = 90;
				bannerWidth = 728;
			}
			
			// Converte dimencoes do banner para pixels
			int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerHeight, ac.getResources().getDisplayMetrics());
			int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerWidth, ac.getResources().getDisplayMetrics());
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
			layoutParams.leftMargin = x;
			layoutParams.topMargin = y;
			Log.i("TPMopub", "X: "+x+" Y: "+y);
			
			// Adiciona o banner e layout ao layout da Corona
			banner_layout.addView(banner_view, layoutParams);
			banner_layout.setBackgroundResource(android.R.color.transparent);
			coronaView.addView(banner_layout);
			
			// Configura o banner e faz request do anuncio
			banner_view.setAdUnitId(id);
			// Reads the flag at run time, so only banners shown after setAutorefresh use it.
			banner_view.setAutorefreshEnabled(autorefresh);
			banner_view.loadAd();
		}
	}
	
	// Define se os banners estarão em modo auto refresh
	public class setAutorefreshFunction implements NamedJavaFunction{
		@Override
		public String getName() { return "setAutorefresh"; }
		@Override
		public int invoke(LuaState luaState) {
			try {
				autorefresh = luaState.checkBoolean(1);
			} catch (Exception e) {
				autorefresh = false;
			}
			
			return 0;
		}
	}
	
	// Cria o intersticial na thread da UI e inicia o servico
	public class initFunction implements NamedJavaFunction{
		@Override
		public String getName() { return "init"; }
		@Override
		public int invoke(LuaState luaState) {
			try {
				// Primeiro parametro é o token
				if (luaState.isString(1)) {
					interstitialToken = luaState.checkString(1);
					// The interstitial is created later on the UI thread. A showInterstitial call
					// before then sees null and reports false.
					ac.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Cria o intersticial
							interstitial = new MoPubInterstitial(ac, interstitialToken);
							interstitial.setListener(new interstitialListener());
						}
					});
				}
				// Stored even without a token, so later callbacks have a state.
				state = luaState;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}
	}
	
	// Exibe o intersticial atual
	public class showInterstitialFunction implements NamedJavaFunction{
		@Override
		public String getName() { return "showInterstitial"; }
		@Override
		public int invoke(LuaState luaState) {
			// Short-circuit order means Lua is asked about showing only when a ready interstitial
			// exists.
			if (interstitial != null && interstitial.isReady() && shouldDisplayInterstitial()) {
				postShowInterstitial();
			} else {	
				// When the ad is not shown, Lua hears (false, "interstitial") and a new load is
				// started.
				reportAdLoaded(false, "interstitial");
				new cacheInterstitial().invoke(luaState);
			}
			return 0;
		}
	}
	
	// Faz o processo de armazenar o intersticial para ser exibido logo apos
	public class cacheInterstitial implements NamedJavaFunction{
		@Override
		public String getName() { return "cacheInterstitial"; }
		@Override
		public int invoke(LuaState luaState) {
			ac.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Does nothing before init has created the interstitial.
					if (interstitial != null)
						interstitial.load();
				}
			});
			return 0;
		}
	}
	
	// Remove o banner atual
	public class hideBannerFunction implements NamedJavaFunction{
		@Override
		public String getName() { return "hideBanner"; }
		@Override
		public int invoke(LuaState luaState) {
			// The first check avoids posting a task when no banner is shown.
			if (banner_layout != null){
				ac.runOnUiThread(new Runnable (){
					@Override
					public void run() {
						// Checked again because an earlier queued task may have cleared the
						// banner.
						if (banner_layout == null)
							return;
						FrameLayout coronaView = CoronaEnvironment.getCoronaActivity().getOverlayView();
						banner_view.destroy();
						coronaView.removeView(banner_layout);
						banner_layout = null;
						banner_view = null;
					}
				});
			}
			return 0;
		}
	}
	
	// Seleciona a callback para haver notificacao se um anuncio foi carregado e qual
	public class registerAdsLoadedFunction implements NamedJavaFunction{
		@Override
		public String getName() { return "registerAdsLoadedCallback"; }
		@Override
		public int invoke(LuaState state) {
			TPNMoPub.this.state = state;
			try {
				// If argument 1 is not a function, the earlier callback stays registered.
				state.checkType(1, LuaType.FUNCTION);
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
			state.pushValue(1);
			adsLoadedCallback = state.ref(LuaState.REGISTRYINDEX);
			return 0;
		}
	}
	
	// Seleciona a callback para requisitar permissao de exibicao do intersticial
	public class registerShouldShowFunction implements NamedJavaFunction{
		@Override
		public String getName() { return "registerShouldShowCallback"; }
		@Override
		public int invoke(LuaState state) {
			try {
				state.checkType(1, LuaType.FUNCTION);
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
			state.pushValue(1);
			shouldShowInterstitial = state.ref(LuaState.REGISTRYINDEX);
			return 0;
		}
	}
	
	// Cria a banner na posicao selecionada
	public class showBannerFunction implements NamedJavaFunction{
		@Override
		public String getName() { return "showBanner"; }
		@Override
		public int invoke(LuaState luaState) {
			try {
				// Recebe os parametros X e Y
				int x = luaState.checkInteger(1);
				int y = luaState.checkInteger(2);
				// All four arguments are required. A missing id or onPhone throws, and no banner
				// is posted.
				String id = luaState.checkString(3);
				boolean onPhone = luaState.checkBoolean(4);
				// Realiza a inicializacao do banner
				ac.runOnUiThread(new ShowBannerPoster(x, y, id, onPhone));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}
	}
}
