/*
 * Builds a three-level tree of map marker data: areas hold categories, and categories hold places
 * (Luogo), each matched by its entity id. Areas, and categories within an area, are added once per
 * id, so callers add an area before its categories and a category before its places; addCategoria
 * ignores areas not yet added and addLuogo ignores unknown category ids. Lookups walk the tree in
 * insertion order and return the first match, or null or an empty list when nothing matches.
 */
package it.icontact.android.dolomitilive2.util;

import it.icontact.android.dolomitilive2.entities.Area;
import it.icontact.android.dolomitilive2.entities.Categoria;
import it.icontact.android.dolomitilive2.entities.Luogo;

import java.io.Serializable;
import java.util.ArrayList;

public class MarkerDataSet implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Area nodes in the order they were first added; addArea keeps each area id at most once.
	 */
	private ArrayList<AreeTree> markerData = new ArrayList<AreeTree>();

	/**
	 * The scan checks every area; a repeated id leaves the tree unchanged.
	 */
	public void addArea(Area area) {
		boolean addArea = true;
		
		for (AreeTree areaTree : markerData) {
			if (areaTree.getArea().getId() == area.getId()) {
				addArea = false;
			}
				
		}
		if (addArea) {
		AreeTree toAdd = new AreeTree();
		toAdd.setArea(area);
		toAdd.setCategorie(new ArrayList<CategorieTree>());
		markerData.add(toAdd);
		}
	}
	
	public ArrayList<Area> getAllAree() {
		ArrayList<Area> toReturn = new ArrayList<Area>();
		for (AreeTree data : markerData) {
			toReturn.add(data.getArea());
		}
		return toReturn;
	}
	
	/**
	 * For the first area with this id, returns a new list of its categories; an unknown id gives
	 * an empty list.
	 */
	public ArrayList<Categoria> getCategorieArea(int idArea) {
		for (AreeTree data : markerData) {
			if (data.getArea().getId() == idArea)
				return data.getCategorie();
		}
		return new ArrayList<Categoria>();
	}
	
	/**
	 * When the same category id sits under two areas, the one in the earlier-added area is
	 * returned.
	 */
	public Categoria getCategoria(int idCategoria) {
       
        for (AreeTree data : markerData) {
            for (Categoria cat : data.getCategorie()) {
            	if (idCategoria == cat.getId())
	                return cat;
            }
        }
       return null;
	}
	
	/**
	 * In the area with the matching id, it appends a category node with an empty place list unless
	 * that category id is already there; an area not yet added is ignored.
	 */
	public void addCategoria (Area a, Categoria categoria) {
		boolean addCat = true;
		for (AreeTree areaTree : markerData)
			if (areaTree.getArea().getId() == a.getId()) {
				for (CategorieTree element : areaTree.getCategorieTree()) {
					if (element.getCategoria().getId() == categoria.getId()) {
						addCat = false;
						break;
					}
				}
				if (addCat) {
					CategorieTree toAdd = new CategorieTree();
					toAdd.setCategoria(categoria);
					toAdd.setLuoghi(new ArrayList<Luogo>());
					areaTree.getCategorieTree().add(toAdd);
					break;
				}
			}

	}
	
	public ArrayList<Categoria> getAllCategorie() {
		return getAllCategorie(null);
	}
	
	/**
	 * With a null area, the result gathers the categories of every area in order; otherwise it
	 * holds only those of the area with the same id.
	 */
	public ArrayList<Categoria> getAllCategorie(Area area) {
		ArrayList<Categoria> toReturn = new ArrayList<Categoria>();
       
        for (AreeTree areaTree : markerData)
        	if (area == null) {
                toReturn.addAll(areaTree.getCategorie());
			} else {
				if (area.getId() == areaTree.getArea().getId()){
           	    	toReturn.addAll(areaTree.getCategorie());
           	    	break;
           	    }
			}
       return toReturn;
	}

	
	public ArrayList<Luogo>getLuoghiCategoria(int idCategoria) {
       ArrayList<Luogo> toReturn = new ArrayList<Luogo>();	
       // only the first matching category is used
       outer:
       for (AreeTree areaTree : markerData)
          for (CategorieTree categoriaTree : areaTree.getCategorieTree()){
        	  if (categoriaTree.getCategoria().getId() == idCategoria) {
                  toReturn.addAll(categoriaTree.getLuoghi());
                  break outer;
            	}
          }
       return toReturn;
    }


	/**
	 * The place is appended to every category node with this id in any area, so a category held by
	 * two areas receives it in both; an unknown id adds nothing.
	 */
	public void addLuogo(int idCategoria, Luogo luogo) {
       
        for (AreeTree areaTree : markerData)
           for (CategorieTree categoriaTree : areaTree.getCategorieTree()){
        	   if (categoriaTree.getCategoria().getId() == idCategoria)
        		   categoriaTree.getLuoghi().add(luogo);
           }
	}

	
	/**
	 * The search goes through areas, then categories, then places in insertion order and stops at
	 * the first id match.
	 */
	public Luogo getLuogo(int idLuogo) {
	       
        for (AreeTree areaTree : markerData) 
           for (CategorieTree categoriaTree : areaTree.getCategorieTree())
        	   for (Luogo luogo : categoriaTree.getLuoghi())
        		   if (luogo.getId()==idLuogo) return luogo;
       return null;
	}
	
	
	
	

	/**
	 * As a non-static inner class, each node keeps a reference to its enclosing MarkerDataSet.
	 */
	private class AreeTree implements Serializable {
		
		private static final long serialVersionUID = 1L;
		Area area;
		ArrayList<CategorieTree> categorie = new ArrayList<CategorieTree>();
		
		public Area getArea() {
			return area;
		}

		public void setArea(Area area) {
			this.area = area;
		}

		public ArrayList<CategorieTree> getCategorieTree() {
			return categorie;
		}

		/**
		 * Returns a new list, so changing it does not change the tree; getCategorieTree instead
		 * returns the live list that addCategoria appends to.
		 */
		public ArrayList<Categoria> getCategorie() {
			ArrayList<Categoria> toReturn = new ArrayList<Categoria>();
			for (CategorieTree categoriaTree : categorie) {
				toReturn.add(categoriaTree.getCategoria());
			}
			return toReturn;
		}

		public void setCategorie(ArrayList<CategorieTree> categorie) {
			this.categorie = categorie;
		}

		
	}
	
	private class CategorieTree implements Serializable{
		
		private static final long serialVersionUID = 1L;
		Categoria categoria;
		ArrayList<Luogo> luoghi = new ArrayList<Luogo>();
		
		
		
		public Categoria getCategoria() {
			return categoria;
		}
		public void setCategoria(Categoria categoria) {
			this.categoria = categoria;
		}
		public ArrayList<Luogo> getLuoghi() {
			return luoghi;
		}
		public void setLuoghi(ArrayList<Luogo> luoghi) {
			this.luoghi = luoghi;
		}
		
	}


}
